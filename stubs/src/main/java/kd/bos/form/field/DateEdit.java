// Stand-in for the host platform API: the editor of a date field; its mask comes from the field, records min and max dates.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateProp;

public class DateEdit extends FieldEdit {

    private static final String DEFAULT_MASK = "yyyy-MM-dd";

    public String getMask() {
        IDataEntityProperty prop = getProperty();
        if (prop instanceof DateProp && ((DateProp) prop).getMask() != null) {
            return ((DateProp) prop).getMask();
        }
        return DEFAULT_MASK;
    }

    public void setMinDate(Date minDate) {
        state.put("minDate", minDate);
    }
}
