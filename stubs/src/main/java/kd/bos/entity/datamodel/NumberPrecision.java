// Stand-in for the host platform API: a number shown with a scale (optionally with thousands separators).
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberPrecision {

    private final int scale;
    private final boolean grouping;
    private final BigDecimal value;

    public NumberPrecision(int scale, Object format, boolean grouping, BigDecimal value) {
        this.scale = scale;
        this.grouping = grouping;
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        BigDecimal scaled = value.setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
        if (!grouping) {
            return scaled.toPlainString();
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(scaled);
    }
}
