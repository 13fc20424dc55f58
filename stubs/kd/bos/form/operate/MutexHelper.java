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

    /** True when no one holds the lock, so the record can be opened for this operation again. */
    public static boolean enableReentrant(String entity, Object id, String operation) {
        return !LOCKS.containsKey(key(entity, id, operation));
    }
}
