package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.BooleanProp;

/**
 * 复选框（字段类型 boolean）
 */
public class BooleanPropHandler extends AbstractDynamicPropHandler<BooleanProp> {

    @Override
    protected BooleanProp newProp(String refEntityNumber) {
        return new BooleanProp();
    }
}
