// Stand-in for the host platform API: a container control; keeps its child controls in order.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    protected List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    /** The state, with the keys of the child controls when there are any. */
    @Override
    public Map<String, Object> getState() {
        if (items.isEmpty()) {
            return super.getState();
        }
        Map<String, Object> copy = new LinkedHashMap<>(super.getState());
        List<String> keys = new ArrayList<>();
        for (Control item : items) {
            keys.add(item.getKey());
        }
        copy.put("items", keys);
        return copy;
    }
}
