/*
 * Finds the property of an entity's data type that is a base-data reference to a given entity, by
 * scanning the type's properties loaded through SWCDataServiceHelper.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * 基础资料帮助类
 */
public class SWCBaseDataHelper {

    /**
     * 获取实体中引用指定实体的属性标识
     *
     * @param entityNumber 实体标识
     * @param refEntityNumber 被引用的实体标识
     * @return 属性标识，无引用时返回null
     */
    public static String getEntityPropKey(String entityNumber, String refEntityNumber) {
        if (entityNumber == null || refEntityNumber == null) {
            return null;
        }
        for (IDataEntityProperty property : new SWCDataServiceHelper(entityNumber).getDataEntityType().getProperties()) {
            // Properties that are not base-data references are skipped, and the first match wins,
            // so a second field referencing the same entity is never returned.
            if (property instanceof BasedataProp && refEntityNumber.equals(((BasedataProp) property).getBaseEntityId())) {
                return property.getName();
            }
        }
        return null;
    }
}
