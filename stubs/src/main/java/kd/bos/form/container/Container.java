// Stand-in for the host platform API: a container control; keeps its child controls in order.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    protected List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void setItems(List<Control> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }
}
