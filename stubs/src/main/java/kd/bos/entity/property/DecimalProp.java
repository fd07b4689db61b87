// Stand-in for the host platform API: a decimal field with its scale and rounding.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalProp extends FieldProp {

    private int scale = 2;
    private String controlPropName;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundingMode getRoundingMode() {
        return RoundingMode.HALF_UP;
    }

    /** The currency field that sets this amount's precision, if any. */
    public String getControlPropName() {
        return controlPropName;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return value;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    @Override
    public Class<?> getPropertyType() {
        return java.math.BigDecimal.class;
    }
}
