// Stand-in for the host platform API: the open views of the (single) session by page id.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public synchronized IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** The view of the page; the stand-in has one view object per page, so the same as getView. */
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public synchronized void put(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public synchronized void remove(String pageId) {
        views.remove(pageId);
    }

    /** Stand-in runtime: forgets all views. */
    public synchronized void clear() {
        views.clear();
    }
}
