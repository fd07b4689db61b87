// Stand-in for the HR base platform: data access for one entity: queries of selected fields (paths, "path alias") over the store.
package kd.hr.hbp.business.dao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseDao {

    private final String entityName;

    public HRBaseDao(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The first matching row with the selected fields, or null. */
    public DynamicObject queryOne(String selectFields, QFilter filter) {
        DynamicObjectCollection rows = queryColl(selectFields, new QFilter[] {filter}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The matching rows with the selected fields, ordered by "field [asc|desc], ..." when given. */
    public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.get().query(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        MainEntityType type = new MainEntityType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows) {
            result.add(select(type, row, selectFields));
        }
        return result;
    }

    private static DynamicObject select(MainEntityType type, DynamicObject row, String selectFields) {
        DynamicObject out = new DynamicObject(type);
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            out.getValues().putAll(row.getValues());
            return out;
        }
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String alias = parts.length > 1 ? parts[parts.length - 1] : parts[0];
            Object v = row.get(parts[0]);
            out.getValues().put(alias, v instanceof DynamicObject && parts[0].endsWith(".id")
                    ? ((DynamicObject) v).getPkValue() : v);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            final String field = parts[0];
            Comparator<DynamicObject> c = (a, b) -> {
                Object x = a.get(field);
                Object y = b.get(field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Comparable && x.getClass().isInstance(y)) {
                    return ((Comparable) x).compareTo(y);
                }
                return String.valueOf(x).compareTo(String.valueOf(y));
            };
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }
}
