// Stand-in for the host platform API: a long integer field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Long) {
            return value;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(new java.math.BigDecimal(s).longValueExact());
    }

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }
}
