package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.LongProp;

/**
 * 长整数（字段类型 long）
 */
public class LongPropHandler extends AbstractDynamicPropHandler<LongProp> {

    @Override
    protected LongProp newProp(String refEntityNumber) {
        return new LongProp();
    }
}
