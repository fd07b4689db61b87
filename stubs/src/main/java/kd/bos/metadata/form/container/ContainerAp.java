// Stand-in for the host platform API: the design of a container: layout settings and child designs.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ContainerAp<T extends ContainerAp<?>> extends ControlAp<T> {

    protected final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        set("direction", direction);
    }

    public void setWrap(boolean wrap) {
        set("wrap", wrap);
    }

    public void setJustifyContent(String justifyContent) {
        set("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        set("alignItems", alignItems);
    }

    public void setAlignContent(String alignContent) {
        set("alignContent", alignContent);
    }

    public void setCollapsible(boolean collapsible) {
        set("collapsible", collapsible);
    }

    /** This design or a descendant with the id (else the key), or null. */
    public ControlAp<?> findItem(String idOrKey) {
        for (ControlAp<?> item : items) {
            if (idOrKey.equals(item.getId()) || idOrKey.equals(item.getKey())) {
                return item;
            }
            if (item instanceof ContainerAp) {
                ControlAp<?> found = ((ContainerAp<?>) item).findItem(idOrKey);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected List<Map<String, Object>> createItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ControlAp<?> item : items) {
            list.add(item.createControl());
        }
        return list;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("items", createItems());
        return map;
    }

    @Override
    protected Control createRuntimeControl() {
        Container container = new Container();
        for (ControlAp<?> item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
