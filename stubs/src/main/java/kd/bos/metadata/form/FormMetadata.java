// Stand-in for the host platform API: the metadata of a form: the designs of its fields, entries and controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.container.ContainerAp;

public class FormMetadata extends AbstractMetadata {

    private String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();

    /** The id of the entity metadata the form edits. */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The design with the id (an entry is found by its item id), else by key, also inside containers; or null. */
    public ControlAp<?> getItem(String id) {
        if (id == null) {
            return null;
        }
        for (ControlAp<?> item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        for (ControlAp<?> item : items) {
            if (id.equals(item.getKey())) {
                return item;
            }
        }
        for (ControlAp<?> item : items) {
            if (item instanceof ContainerAp) {
                ControlAp<?> found = ((ContainerAp<?>) item).findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
