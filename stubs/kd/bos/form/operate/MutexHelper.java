// Stand-in for the platform's edit-mutex helper: locks held in memory per (entity, id, operation).
package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MutexHelper {
    private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    private MutexHelper() {
    }

    private static String key(String entity, Object id, String operation) {
        return entity + "|" + id + "|" + operation;
    }

    /** Takes the lock for a holder; true when it was free or already held by that holder. */
    public static boolean require(String entity, Object id, String operation, String holder) {
        String held = LOCKS.putIfAbsent(key(entity, id, operation), holder);
        return held == null || held.equals(holder);
    }

    public static void release(String entity, Object id, String operation) {
        LOCKS.remove(key(entity, id, operation));
    }

    /** True when no one holds the lock, so the record can be opened for this operation again. */
    public static boolean enableReentrant(String entity, Object id, String operation) {
        return !LOCKS.containsKey(key(entity, id, operation));
    }
}
