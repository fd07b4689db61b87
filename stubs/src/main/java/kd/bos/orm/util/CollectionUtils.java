// Stand-in for the host platform API: null-safe collection tests, handed on to commons-collections.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return org.apache.commons.collections.CollectionUtils.isEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return MapUtils.isEmpty(m);
    }
}
