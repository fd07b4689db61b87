/*
 * Builds a comma-separated list of every field path of an entity, for use as a query's select
 * list. getSelectProperties loads the entity type and passes an empty list to collectProperties.
 * collectProperties walks the type recursively, adding each plain property name and descending
 * into collection properties, where it prefixes each item field with the collection's path.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

/**
 * 历史基础资料帮助类
 */
public class SWCHisBaseDataHelper {

    /**
     * 实体的全部查询字段（含分录字段，格式：分录标识.字段标识），逗号分隔
     *
     * @param entityName 实体标识
     * @return 查询字段
     */
    public static String getSelectProperties(String entityName) {
        DynamicObjectType type = new SWCDataServiceHelper(entityName).getDataEntityType();
        List<String> props = new ArrayList<>(16);
        collectProperties(type, null, props);
        return String.join(",", props);
    }

    /**
     * Appends to props in property order, and the prefix grows by one segment per nesting level;
     * e.g. collection "entryentity" holding field "amount" yields "entryentity.amount".
     */
    private static void collectProperties(DynamicObjectType type, String prefix, List<String> props) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = prefix == null ? property.getName() : prefix + "." + property.getName();
            // Multi-select base data is also a collection property, but it is kept as a single
            // field name rather than expanded into its item fields.
            if (property instanceof DynamicCollectionProperty && !(property instanceof MulBasedataProp)) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
                if (itemType != null) {
                    collectProperties(itemType, name, props);
                }
                // The collection's own name is never added, only its item fields, so a collection
                // without an item type contributes nothing.
                continue;
            }
            props.add(name);
        }
    }
}
