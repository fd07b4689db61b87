// Stand-in for the host platform API: the metadata of an entity: its header and entry fields.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {

    private final List<Field> fields = new ArrayList<>();

    public List<Field> getItems() {
        return fields;
    }

    public Field getFieldByKey(String key) {
        for (Field field : fields) {
            if (field.getKey() != null && field.getKey().equals(key)) {
                return field;
            }
        }
        return null;
    }
}
