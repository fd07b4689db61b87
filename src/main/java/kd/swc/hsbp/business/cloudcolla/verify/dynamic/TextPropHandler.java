package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.TextProp;

/**
 * 文本（字段类型 text）
 */
public class TextPropHandler extends AbstractDynamicPropHandler<TextProp> {

    @Override
    protected TextProp newProp(String refEntityNumber) {
        return new TextProp();
    }
}
