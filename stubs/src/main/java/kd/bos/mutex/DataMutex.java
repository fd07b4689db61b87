// Stand-in for the host platform API: data locks held in memory; while a record is locked, a second holder is refused.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {

    /** Locks by entity and pk: userid, opkey, groupid. */
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String entity, String pk) {
        return entity + "#" + pk;
    }

    private static String currentUser() {
        return String.valueOf(RequestContext.get().getCurrUserId());
    }

    /** The holder of the lock on the record in the group (userid, opkey, groupid), or an empty map. */
    public Map<String, String> getLockInfo(String pk, String groupId, String entity) {
        Map<String, String> lock = LOCKS.get(key(entity, pk));
        if (lock == null || (groupId != null && !groupId.equals(lock.get("groupid")))) {
            return new HashMap<>();
        }
        return new HashMap<>(lock);
    }

    /** Locks the record for the current user; false when it is already locked. */
    public boolean require(String pk, String groupId, String entity, String opKey) {
        Map<String, String> lock = new HashMap<>();
        lock.put("userid", currentUser());
        lock.put("opkey", opKey);
        lock.put("groupid", groupId);
        return LOCKS.putIfAbsent(key(entity, pk), lock) == null;
    }

    /** Releases the current user's lock on the record taken with the operation; false when the user holds none. */
    public boolean release(String pk, String entity, String opKey) {
        String key = key(entity, pk);
        Map<String, String> lock = LOCKS.get(key);
        if (lock == null || (opKey != null && !opKey.equals(lock.get("opkey")))
                || !currentUser().equals(lock.get("userid"))) {
            return false;
        }
        return LOCKS.remove(key, lock);
    }

    @Override
    public void close() throws IOException {
    }
}
