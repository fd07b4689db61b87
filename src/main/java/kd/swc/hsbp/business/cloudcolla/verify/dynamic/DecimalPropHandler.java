package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.DecimalProp;

/**
 * 小数（字段类型 decimal）
 */
public class DecimalPropHandler extends AbstractDynamicPropHandler<DecimalProp> {

    @Override
    protected DecimalProp newProp(String refEntityNumber) {
        return new DecimalProp();
    }
}
