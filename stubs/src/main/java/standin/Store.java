// Stand-in host runtime: the in-memory data store behind the data services; rows per entity, ids from a counter.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Store INSTANCE = new Store();

    /**
     * Rows live only in this map for the life of the process, unlike the platform's data services,
     * which read and write a database.
     */
    private final Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    public static Store get() {
        return INSTANCE;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** The type of an entity: from its form metadata, else an open type that takes any value. */
    public static DynamicObjectType typeOf(String entity) {
        Meta meta = Meta.find(entity);
        return meta != null ? meta.getEntityType() : new MainEntityType(entity);
    }

    public synchronized void clear() {
        tables.clear();
    }

    private Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Saves a copy of the object under its entity; a missing id (and missing row ids) are assigned. */
    public synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(key(obj.getPkValue()), copy(obj));
        return obj.getPkValue();
    }

    private void assignIds(DynamicObject obj) {
        if (Long.valueOf(0L).equals(key(obj.getPkValue()))) {
            obj.set("id", nextId());
        }
        for (Object p : obj.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty && !(p instanceof kd.bos.entity.property.MulBasedataProp)) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(((DynamicProperty) p).getName())) {
                    assignIds(row);
                    row.set("seq", seq++);
                }
            }
        }
    }

    public synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    /** A copy of the stored row, or null. */
    public synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : copy(row);
    }

    /** The stored row referenced by a base-data field, or an object carrying only the id. */
    public synchronized DynamicObject ref(String entity, Object pk) {
        DynamicObject row = entity == null ? null : load(entity, pk);
        if (row == null) {
            row = new DynamicObject(entity == null ? new MainEntityType("unknown") : typeOf(entity));
            row.set("id", key(pk));
        }
        return row;
    }

    /** Copies of the rows of an entity that pass all filters, in insertion order. */
    public synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.testAll(row, filters)) {
                list.add(copy(row));
            }
        }
        return list;
    }

    /** Loads rows from a JSON file {"entity":[{..},..]}; values are converted by the entity's field types. */
    public void load(File file) throws IOException {
        JSONObject data = JSON.parseObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                save(fromJson(typeOf(entity), rows.getJSONObject(i)));
            }
        }
    }

    /** Builds an object of the type from JSON values; entries are arrays of objects. */
    public static DynamicObject fromJson(DynamicObjectType type, JSONObject values) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DynamicProperty prop = (DynamicProperty) type.getProperties().get(e.getKey());
            if (prop instanceof DynamicCollectionProperty && e.getValue() instanceof JSONArray) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType();
                for (Object item : (JSONArray) e.getValue()) {
                    if (prop instanceof kd.bos.entity.property.MulBasedataProp) {
                        DynamicObject row = new DynamicObject(itemType);
                        row.set(kd.bos.entity.property.MulBasedataProp.BASEDATA_ID, item);
                        rows.add(row);
                    } else {
                        rows.add(fromJson(itemType, (JSONObject) item));
                    }
                }
            } else {
                obj.set(e.getKey(), e.getValue() instanceof JSONObject || e.getValue() instanceof JSONArray
                        ? e.getValue().toString() : e.getValue());
            }
        }
        obj.getDataEntityState().setBizChanged(false);
        return obj;
    }

    /** A deep copy: entry rows are copied, referenced base data is shared. */
    public static DynamicObject copy(DynamicObject src) {
        DynamicObject copy = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), copy);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
                v = rows;
            }
            copy.getValues().put(e.getKey(), v);
        }
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** The table key of a primary key: a number as Long, other text (an entity number used as id) as itself. */
    public static Object key(Object pk) {
        Object v = pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk;
        if (v instanceof String && !((String) v).trim().isEmpty() && !((String) v).trim().matches("-?\\d+")) {
            return ((String) v).trim();
        }
        return toLong(v);
    }

    public static long toLong(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().trim().isEmpty() ? 0L : Long.parseLong(pk.toString().trim());
    }
}
