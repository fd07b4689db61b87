// Stand-in for the host platform API: a reference to a row of a base-data entity; an id is resolved from the store.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BasedataProp extends FieldProp {

    private String baseEntityId;
    private String displayProp = "name";

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The display text of a referenced row: its name, else its number, else its id. */
    public String getDisplayValue(DynamicObject value) {
        if (value == null) {
            return "";
        }
        for (String key : new String[] {displayProp, "name", "number"}) {
            if (value.get(key) != null && !value.getString(key).isEmpty()) {
                return value.getString(key);
            }
        }
        return String.valueOf(value.getPkValue());
    }

    @Override
    public String getBasePropDisplayValue(DynamicObject row) {
        return getDisplayValue((DynamicObject) getValue(row));
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String s = value.toString().trim();
        return s.isEmpty() || "0".equals(s) ? null : standin.Store.get().ref(baseEntityId, standin.Store.key(s));
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }
}
