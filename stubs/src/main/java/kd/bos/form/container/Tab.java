// Stand-in for the host platform API: a tab container; records tab captions renamed by page id.
package kd.bos.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tab extends Container {

    public void updateTabName(String pageId, String name) {
        @SuppressWarnings("unchecked")
        Map<String, String> names = (Map<String, String>) state.computeIfAbsent("tabNames", k -> new LinkedHashMap<String, String>());
        names.put(pageId, name);
    }

    /** The caption given to the tab of a page, or null. */
    @SuppressWarnings("unchecked")
    public String getTabName(String pageId) {
        Map<String, String> names = (Map<String, String>) state.get("tabNames");
        return names == null ? null : names.get(pageId);
    }
}
