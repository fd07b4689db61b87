// Stand-in for the host platform API: a data entity; values are kept by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState(this);
    private Object parent;

    public DynamicObject() {
        this(new DynamicObjectType());
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Object p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop.getDefValue() != null) {
                values.put(prop.getName(), prop.getDefValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name) || values.containsKey(name);
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty prop = (DynamicProperty) type.getProperties().get(name);
        if (prop instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), this);
            values.put(name, rows);
            return rows;
        }
        int dot = name.indexOf('.');
        if (prop == null && dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
        }
        return null;
    }

    public void set(IDataEntityProperty prop, Object value) {
        set(prop.getName(), value);
    }

    public void set(String name, Object value) {
        DynamicProperty prop = (DynamicProperty) type.getProperties().get(name);
        Object converted = prop == null ? value : prop.convert(value);
        if (converted instanceof DynamicObjectCollection && prop instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), this);
            rows.addAll((DynamicObjectCollection) converted);
            converted = rows;
        }
        values.put(name, converted);
        state.setBizChanged(name, true);
    }

    public Object getPkValue() {
        return get(type.getPrimaryKeyName());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return v == null ? BigDecimal.ZERO : (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty prop) {
        return getDynamicObject(prop.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty prop) {
        return getDynamicObjectCollection(prop.getName());
    }

    /** The values set on this object, in the order they were set (stand-in runtime use). */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        Object name = values.get("name");
        return name != null ? name.toString() : String.valueOf(getPkValue());
    }
}
