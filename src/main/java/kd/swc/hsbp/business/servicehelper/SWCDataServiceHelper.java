/*
 * Wraps the platform's business-data services for one entity, whose name is fixed at construction
 * and is the only state held. The query overloads all reach the ordered query, which loads through
 * BusinessDataServiceHelper. queryOne by key first checks that the key is numeric. save writes
 * through BusinessDataWriter, and deleteOne deletes by id through DeleteServiceHelper.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单实体数据服务：按实体标识查询、判断存在、保存与删除数据。
 * 查询返回的是完整的数据包（选择字段只用于说明调用方关心的字段）。
 */
public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * 实体的数据类型
     */
    public DynamicObjectType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    /**
     * 按主键查询，不存在或主键无效时返回null
     */
    public DynamicObject queryOne(Object pk) {
        // Blank or non-numeric keys return null without touching storage. For example, "abc"
        // returns null, while " 42 " passes the check, and the original untrimmed key object is
        // what gets loaded.
        if (pk == null || pk.toString().trim().isEmpty()) {
            return null;
        }
        try {
            Long.parseLong(pk.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        // An empty selection string is passed.
        return queryOne("", filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        // Only the first row is kept. No order is given, so which row comes first is up to the
        // loader.
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    /**
     * 条件查询，无数据时返回空数组
     *
     * @param orderBy 排序字段，逗号分隔，字段后可带 asc/desc
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public boolean isExists(QFilter[] filters) {
        // Only the id is selected, since existence is all that is needed.
        return BusinessDataServiceHelper.loadSingle(entityName, "id", filters) != null;
    }

    /**
     * 生成一个空的数据包
     */
    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * 保存数据包，新数据分配主键，返回保存后的数据包
     */
    public DynamicObject[] save(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return new DynamicObject[0];
        }
        // Every element is written with the first element's type, and the helper's own entity name
        // plays no part here. The empty check above keeps index 0 valid.
        BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities);
        return dataEntities;
    }

    public DynamicObject saveOne(DynamicObject dataEntity) {
        return save(new DynamicObject[] {dataEntity})[0];
    }

    public boolean deleteOne(Object pk) {
        // A null key returns false without a call. Otherwise the result is true only when at least
        // one row with that id was deleted.
        return pk != null && DeleteServiceHelper.delete(entityName, new QFilter[] {new QFilter("id", "=", pk)}) > 0;
    }

    /**
     * Collects the distinct non-zero values of the field in row order. For example, values 5, 0,
     * 5, 7 give [5, 7].
     */
    static List<Long> toLongList(DynamicObject[] rows, String field) {
        List<Long> ids = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            long id = row.getLong(field);
            if (id != 0L && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}
