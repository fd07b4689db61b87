// Stand-in for the host platform API: an integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Integer.valueOf(new java.math.BigDecimal(s).intValueExact());
    }

    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }
}
