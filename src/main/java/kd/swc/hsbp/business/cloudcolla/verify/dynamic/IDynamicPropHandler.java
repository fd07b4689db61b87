package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 按字段类型创建动态属性
 */
public interface IDynamicPropHandler {

    /**
     * 创建动态属性
     *
     * @param fieldNumber 字段标识
     * @param displayName 字段名称
     * @param refEntityNumber 引用的基础资料实体，为空时用字段类型中的实体；非基础资料字段忽略
     * @param defValue 默认值，可为空
     * @return 动态属性；不支持的字段类型返回 null
     */
    DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String refEntityNumber,
            Object defValue);
}
