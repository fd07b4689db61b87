// Stand-in for the host platform API: the design of a field editor bound to an entity field.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    private Field field;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setMustInput(boolean mustInput) {
        set("mi", mustInput);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (field != null) {
            map.put("field", field.getKey());
            map.put("fieldType", field.getType());
            if (!map.containsKey("name") && field.getName() != null) {
                map.put("name", field.getName().getLocaleValue());
            }
            if (field.isMustInput() && !map.containsKey("mi")) {
                map.put("mi", true);
            }
        }
        return map;
    }

    @Override
    protected Control createRuntimeControl() {
        String type = field == null || field.getType() == null ? "" : field.getType();
        FieldEdit edit;
        if (type.startsWith("date")) {
            edit = new DateEdit();
        } else if (type.startsWith("basedata") || type.startsWith("mulbasedata")) {
            edit = new BasedataEdit();
        } else if (type.equals("text") || type.equals("localetext")) {
            edit = new TextEdit();
        } else {
            edit = new FieldEdit();
        }
        edit.setId(getId());
        if (name != null) {
            edit.setCaption(name);
        } else if (field != null && field.getName() != null) {
            edit.setCaption(field.getName());
        }
        Object mustInput = settings.get("mi");
        if (Boolean.TRUE.equals(mustInput) || field != null && field.isMustInput()) {
            edit.setMustInput(true);
        }
        if (field != null && field.getEntryKey() != null) {
            edit.setEntryKey(field.getEntryKey());
        }
        return edit;
    }
}
