// Stand-in for the host platform API: the editor of a field; records caption, must-input and enabled rows.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ITipsSupport;
import kd.bos.form.control.Control;

public class FieldEdit extends Control implements ITipsSupport {

    protected String id;
    protected String entryKey;
    protected IDataModel model;

    public String getId() {
        return id == null ? key : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public IDataModel getModel() {
        if (model == null && view != null) {
            return view.getModel();
        }
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** The field of the model this editor shows, or null. */
    public IDataEntityProperty getProperty() {
        IDataModel m = getModel();
        return m == null ? null : m.getProperty(key);
    }

    public void setCaption(LocaleString caption) {
        state.put("caption", caption == null ? null : caption.getLocaleValue());
    }

    public void setMustInput(boolean mustInput) {
        state.put("mustInput", mustInput);
    }

    public boolean isMustInput() {
        return Boolean.TRUE.equals(state.get("mustInput"));
    }

    /** Enables or disables the field; in an entry, only the given rows (all rows when none are given). */
    public void setEnable(String styleKey, boolean enable, int... rows) {
        if (rows == null || rows.length == 0 || entryKey == null) {
            state.put("enable", enable);
            return;
        }
        List<Integer> list = new ArrayList<>();
        for (int row : rows) {
            list.add(row);
        }
        state.put("enable" + list, enable);
    }

    @Override
    public void addTips(Tips tips) {
        @SuppressWarnings("unchecked")
        List<Tips> list = (List<Tips>) state.computeIfAbsent("tips", k -> new ArrayList<Tips>());
        list.add(tips);
    }
}
