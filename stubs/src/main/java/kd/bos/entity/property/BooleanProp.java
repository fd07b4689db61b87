// Stand-in for the host platform API: a check box field; "1"/"true" read as true.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setDefValue(Boolean.FALSE);
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Boolean) {
            return value;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }
}
