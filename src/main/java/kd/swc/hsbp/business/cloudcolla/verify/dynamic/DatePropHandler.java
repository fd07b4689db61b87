package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.DateProp;

/**
 * 日期（字段类型 date）
 */
public class DatePropHandler extends AbstractDynamicPropHandler<DateProp> {

    @Override
    protected DateProp newProp(String refEntityNumber) {
        return new DateProp();
    }
}
