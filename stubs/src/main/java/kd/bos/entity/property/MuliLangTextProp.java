// Stand-in for the host platform API: a multi-language text field; its value is an OrmLocaleValue.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return value;
        }
        return new OrmLocaleValue(value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString());
    }
}
