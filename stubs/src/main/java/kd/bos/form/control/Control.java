// Stand-in for the host platform API: a control of a view; keeps its key, view, listeners and what was set on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Control {

    protected String key;
    protected IFormView view;
    protected final List<ClickListener> clickListeners = new ArrayList<>();
    /** What the plug-ins set on this control (text, caption, ...), printed by the shell. */
    protected final Map<String, Object> state = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Stand-in runtime: a user clicks this control; beforeClick may cancel. Returns false when cancelled. */
    public boolean click() {
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            BeforeClickEvent before = new BeforeClickEvent(this);
            l.beforeClick(before);
            if (before.isCancel()) {
                return false;
            }
        }
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(new EventObject(this));
        }
        return true;
    }

    /** Stand-in runtime: the values set on this control. */
    public Map<String, Object> getState() {
        return state;
    }
}
