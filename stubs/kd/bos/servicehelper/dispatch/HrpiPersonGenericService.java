// Stand-in for the hrpi generic person service: deletes the named person rows from the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.store.MemoryStore;

public final class HrpiPersonGenericService {

    private HrpiPersonGenericService() {
    }

    /** [{entity: ids}] -> {success, data: entity -> number of rows deleted}. */
    public static Object deleteBatch(Object[] args) {
        Map<String, Integer> deleted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[0]).entrySet()) {
            String entity = String.valueOf(entry.getKey());
            int count = 0;
            for (Long id : Rows.ids(entry.getValue())) {
                if (MemoryStore.delete(entity, id)) {
                    count++;
                }
            }
            deleted.put(entity, count);
        }
        return Rows.answer(true, deleted, null);
    }
}
