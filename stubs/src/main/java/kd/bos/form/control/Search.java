// Stand-in for the host platform API: a search box; records its text and passes Enter to the listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        if (!enterListeners.contains(listener)) {
            enterListeners.add(listener);
        }
    }

    public void setSearchKey(String searchKey) {
        state.put("searchKey", searchKey);
    }

    /** Stand-in runtime: a user typed the text and pressed Enter. */
    public void fireEnter(String text) {
        state.put("searchKey", text);
        for (SearchEnterListener l : new ArrayList<>(enterListeners)) {
            l.search(new SearchEnterEvent(this, text));
        }
    }
}
