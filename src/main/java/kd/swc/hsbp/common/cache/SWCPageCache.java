package kd.swc.hsbp.common.cache;

import java.io.IOException;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.SessionManager;
import kd.swc.hsbp.common.util.SWCJSONUtils;

/**
 * Typed access to the page cache of one page. Values go into the page's own cache under the same
 * key: strings as they are, other objects as JSON text (maps and beans come back as maps and
 * lists).
 */
public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        // A null view gives a cache that does nothing: puts are dropped and gets return null.
        this.pageCache = view == null ? null : view.getPageCache();
    }

    /**
     * The cache of the open page with this id; a page that is not open has no cache.
     */
    public SWCPageCache(String pageId) {
        // The view is looked up in the current session; a page not open there gives the same
        // do-nothing cache.
        IFormView view = pageId == null ? null : SessionManager.getCurrent().getView(pageId);
        this.pageCache = view == null ? null : view.getPageCache();
    }

    public void put(String key, Object value) {
        if (pageCache == null) {
            return;
        }
        String text = toCacheValue(value);
        // A null value removes the key instead of storing it.
        if (text == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, text);
        }
    }

    public <T> T get(String key, Class<T> type) {
        if (pageCache == null) {
            return null;
        }
        return fromCacheValue(pageCache.get(key), type);
    }

    public void remove(String key) {
        if (pageCache != null) {
            pageCache.remove(key);
        }
    }

    /**
     * Shared with SWCAppCache so both caches hold the same text form. Strings are stored as they
     * are, not quoted as JSON, so they read back unchanged. A value that cannot be written as JSON
     * raises KDBizException naming its class.
     */
    static String toCacheValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        try {
            return SWCJSONUtils.toString(value);
        } catch (IOException e) {
            throw new KDBizException("cache value of " + value.getClass().getName() + ": " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T fromCacheValue(String text, Class<T> type) {
        if (text == null) {
            return null;
        }
        // A null type or any text type returns the stored text without parsing. Every other type
        // is parsed as JSON, and text that does not fit the type raises KDBizException.
        if (type == null || type == String.class || type == Object.class || type == CharSequence.class) {
            return (T) text;
        }
        try {
            return SWCJSONUtils.cast(text, type);
        } catch (IOException e) {
            throw new KDBizException("cache value as " + type.getName() + ": " + e.getMessage());
        }
    }
}
