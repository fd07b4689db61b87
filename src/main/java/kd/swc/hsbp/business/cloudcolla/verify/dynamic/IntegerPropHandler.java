package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.IntegerProp;

/**
 * 整数（字段类型 integer）
 */
public class IntegerPropHandler extends AbstractDynamicPropHandler<IntegerProp> {

    @Override
    protected IntegerProp newProp(String refEntityNumber) {
        return new IntegerProp();
    }
}
