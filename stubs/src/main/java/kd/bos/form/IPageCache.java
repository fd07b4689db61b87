// Stand-in for the host platform API: the string cache of one page (kept in memory by page id).
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    void put(String key, String value);

    void put(Map<String, String> values);

    String get(String key);

    void remove(String key);

    Map<String, String> getAll();

    void saveChanges();
}
