package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import kd.bos.entity.property.BasedataProp;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 基础资料（字段类型 basedata:实体标识）
 */
public class BasedataPropHandler extends AbstractDynamicPropHandler<BasedataProp> {

    private final String baseEntityId;

    public BasedataPropHandler(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    protected BasedataProp newProp(String refEntityNumber) {
        String entityId = SWCStringUtils.isEmpty(refEntityNumber) ? baseEntityId : refEntityNumber;
        // 没有引用实体的基础资料字段无法取值，不支持
        if (SWCStringUtils.isEmpty(entityId)) {
            return null;
        }
        BasedataProp prop = new BasedataProp();
        prop.setBaseEntityId(entityId);
        return prop;
    }
}
