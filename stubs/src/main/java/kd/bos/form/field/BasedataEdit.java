// Stand-in for the host platform API: the editor of a base-data field; its F7 selection asks the listeners first.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void setF7MultipleSelect(boolean multiple) {
        state.put("multiSelect", multiple);
    }

    public void setDisplayProp(String displayProp) {
        state.put("displayProp", displayProp);
    }

    public String getDisplayProp() {
        return (String) state.get("displayProp");
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!beforeF7SelectListeners.contains(listener)) {
            beforeF7SelectListeners.add(listener);
        }
    }
}
