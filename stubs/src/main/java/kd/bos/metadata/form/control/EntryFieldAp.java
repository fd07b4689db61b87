// Stand-in for the host platform API: the design of an entry grid column bound to an entry field.
package kd.bos.metadata.form.control;

import java.util.Map;

public class EntryFieldAp extends FieldAp {

    @Override
    protected String getType() {
        return "EntryField";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("dataIndex", getKey());
        return map;
    }
}
