package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.MuliLangTextProp;

/**
 * 多语言文本（字段类型 localetext）
 */
public class MuliLangTextPropHandler extends AbstractDynamicPropHandler<MuliLangTextProp> {

    @Override
    protected MuliLangTextProp newProp(String refEntityNumber) {
        return new MuliLangTextProp();
    }
}
