// Stand-in for the platform's business data helper: cached loads and new objects over the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The entity's rows meeting the filters, by id (the store is the cache). */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject row : MemoryStore.select(entityName, filters, null, 0)) {
            out.put(row.getPkValue(), row);
        }
        return out;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
