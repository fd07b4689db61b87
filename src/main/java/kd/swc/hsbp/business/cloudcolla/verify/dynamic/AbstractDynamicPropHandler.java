package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 动态属性创建的公共部分：标识、名称、默认值
 */
public abstract class AbstractDynamicPropHandler<T extends DynamicProperty> implements IDynamicPropHandler {

    @Override
    public DynamicProperty createDynamicProp(String fieldNumber, LocaleString displayName, String refEntityNumber,
            Object defValue) {
        T prop = newProp(refEntityNumber);
        if (prop == null) {
            return null;
        }
        prop.setName(fieldNumber);
        prop.setDisplayName(displayName == null ? new LocaleString(fieldNumber) : displayName);
        if (defValue != null) {
            prop.setDefValue(prop.convert(defValue));
        }
        return prop;
    }

    /**
     * 创建属性对象
     *
     * @param refEntityNumber 引用的基础资料实体，可为空
     */
    protected abstract T newProp(String refEntityNumber);
}
