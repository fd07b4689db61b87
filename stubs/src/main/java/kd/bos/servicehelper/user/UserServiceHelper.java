// Stand-in for the host platform API: user facts: the current user from the request context, user rows from the store (entity bos_user).
package kd.bos.servicehelper.user;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class UserServiceHelper {

    /** The fields of the bos_user row (id, number, name, ...), or null when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = Store.get().load("bos_user", userId);
        if (user == null) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : user.getValues().entrySet()) {
            Object v = e.getValue();
            info.put(e.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v == null ? null
                    : v instanceof kd.bos.dataentity.entity.LocaleString
                            ? ((kd.bos.dataentity.entity.LocaleString) v).getLocaleValue() : v);
        }
        info.put("id", userId);
        return info;
    }
}
