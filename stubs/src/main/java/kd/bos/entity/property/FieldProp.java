// Stand-in for the host platform API: base of the field properties; converts typed text to the value type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {

    private boolean mustInput;
    private String features;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Comma separated feature flags of the field (e.g. "ignoreimport,ignoreexport"). */
    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    @Override
    public String getBasePropDisplayValue(DynamicObject row) {
        Object v = getValue(row);
        return v == null ? "" : v.toString();
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof String || !(value instanceof CharSequence) ? value : value.toString();
    }
}
