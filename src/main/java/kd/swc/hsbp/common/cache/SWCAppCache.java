package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application caches, one per app name, kept in memory and shared by all threads. Values are
 * kept as text: strings as they are, other objects as JSON, so a reader always gets its own copy.
 */
public class SWCAppCache implements ISWCAppCache {

    /**
     * ConcurrentHashMap rejects null keys, so get maps a null app name to the empty name.
     */
    private static final Map<String, SWCAppCache> CACHES = new ConcurrentHashMap<>(16);

    private final Map<String, String> values = new ConcurrentHashMap<>(16);

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String appName) {
        String name = appName == null ? "" : appName;
        // computeIfAbsent is atomic, so concurrent first calls for one app get the same instance.
        return CACHES.computeIfAbsent(name, key -> new SWCAppCache());
    }

    @Override
    public void put(String key, Object value) {
        // Storing null removes the key, as the map cannot hold null values.
        String text = SWCPageCache.toCacheValue(value);
        if (text == null) {
            values.remove(key);
        } else {
            values.put(key, text);
        }
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return SWCPageCache.fromCacheValue(values.get(key), type);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
