package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.DateTimeProp;

/**
 * 日期时间（字段类型 datetime）
 */
public class DateTimePropHandler extends AbstractDynamicPropHandler<DateTimeProp> {

    @Override
    protected DateTimeProp newProp(String refEntityNumber) {
        return new DateTimeProp();
    }
}
