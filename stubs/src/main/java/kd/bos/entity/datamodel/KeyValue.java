// Stand-in for the host platform API: a key and a value.
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object key;
    private Object value;

    public KeyValue() {
    }

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
