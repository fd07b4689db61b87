// Stand-in for the host platform API: Java serialization to Base64 (data entities travel as their type and values) and JSON text.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class SerializationUtils {

    /** Types of the data entities written in this process, by the key their surrogates carry. */
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private SerializationUtils() {
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new EntityOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException("serialization failed: " + e.getMessage(), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new EntityInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("deserialization failed: " + e.getMessage(), e);
        }
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    private static String typeKey(DynamicObjectType type) {
        if (type == null) {
            return null;
        }
        String key = type.getName() + "@" + Integer.toHexString(System.identityHashCode(type));
        TYPES.putIfAbsent(key, type);
        return key;
    }

    private static DynamicObjectType type(String key) {
        if (key == null) {
            return null;
        }
        DynamicObjectType type = TYPES.get(key);
        return type != null ? type : Store.typeOf(key.substring(0, key.lastIndexOf('@')));
    }

    private static final class EntitySurrogate implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private LinkedHashMap<String, Object> values;
    }

    private static final class CollectionSurrogate implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private ArrayList<Object> rows;
    }

    private static final class EntityOutputStream extends ObjectOutputStream {

        EntityOutputStream(OutputStream out) throws IOException {
            super(out);
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) {
            if (obj instanceof DynamicObject) {
                EntitySurrogate s = new EntitySurrogate();
                s.type = typeKey(((DynamicObject) obj).getDataEntityType());
                s.values = new LinkedHashMap<>(((DynamicObject) obj).getValues());
                return s;
            }
            if (obj instanceof DynamicObjectCollection) {
                CollectionSurrogate s = new CollectionSurrogate();
                s.type = typeKey(((DynamicObjectCollection) obj).getDynamicObjectType());
                s.rows = new ArrayList<>((DynamicObjectCollection) obj);
                return s;
            }
            return obj;
        }
    }

    private static final class EntityInputStream extends ObjectInputStream {

        EntityInputStream(InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object obj) {
            if (obj instanceof EntitySurrogate) {
                EntitySurrogate s = (EntitySurrogate) obj;
                DynamicObjectType type = type(s.type);
                DynamicObject entity = type == null ? new DynamicObject() : new DynamicObject(type);
                entity.getValues().clear();
                for (Map.Entry<String, Object> e : s.values.entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof DynamicObjectCollection) {
                        DynamicObjectCollection rows = (DynamicObjectCollection) v;
                        v = new DynamicObjectCollection(rows.getDynamicObjectType(), entity, rows);
                        for (DynamicObject row : rows) {
                            row.setParent(entity);
                        }
                    }
                    entity.getValues().put(e.getKey(), v);
                }
                return entity;
            }
            if (obj instanceof CollectionSurrogate) {
                CollectionSurrogate s = (CollectionSurrogate) obj;
                List<DynamicObject> rows = new ArrayList<>();
                for (Object row : s.rows) {
                    rows.add((DynamicObject) row);
                }
                return new DynamicObjectCollection(type(s.type), null, rows);
            }
            return obj;
        }
    }
}
