// Stand-in for the host platform API: a field of a list filter, as a property path from the entity to the field.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FilterField {

    private final String fieldName;
    private final List<IDataEntityProperty> path;

    /** The path runs from the outermost property to the field itself (e.g. org, org.name). */
    public FilterField(String fieldName, List<IDataEntityProperty> path) {
        this.fieldName = fieldName;
        this.path = path == null ? new ArrayList<>() : new ArrayList<>(path);
    }

    public String getFieldName() {
        return fieldName;
    }

    public IDataEntityProperty getFieldProp() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The base-data property the field belongs to: the last base-data property on the path, else the field. */
    public IDataEntityProperty getLatestParent() {
        for (int i = path.size() - 1; i >= 0; i--) {
            if (path.get(i) instanceof kd.bos.entity.property.BasedataProp) {
                return path.get(i);
            }
        }
        return getFieldProp();
    }
}
