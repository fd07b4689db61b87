// Stand-in for the host platform API: a date field with its display mask.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateProp extends FieldProp {

    private String mask;

    public String getMask() {
        return mask == null ? defaultMask() : mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    protected String defaultMask() {
        return "yyyy-MM-dd";
    }

    public DateFormat getDateFormat() {
        return new SimpleDateFormat(getMask());
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Date) {
            return value;
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String pattern : new String[] {getMask(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    @Override
    public Class<?> getPropertyType() {
        return java.util.Date.class;
    }
}
