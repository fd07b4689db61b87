// Stand-in for the host platform API: a date and time field.
package kd.bos.entity.property;

public class DateTimeProp extends DateProp {

    @Override
    protected String defaultMask() {
        return "yyyy-MM-dd HH:mm:ss";
    }
}
