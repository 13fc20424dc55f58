// Stand-in helper shared by the remote-service handlers: reads, converts and writes rows of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

final class Rows {

    /** Check-box fields that remote map answers carry as Boolean (combo fields such as isprimary stay "1"/"0"). */
    private static final Set<String> BOOLEAN_FIELDS = Set.of("iscurrentversion", "iscadre");

    private Rows() {
    }

    static List<DynamicObject> where(String entity, Predicate<DynamicObject> test) {
        return MemoryStore.rows(entity).stream().filter(test).collect(Collectors.toList());
    }

    static DynamicObject[] filter(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }

    static DynamicObject byId(String entity, Object id) {
        return id == null ? null : MemoryStore.find(entity, id);
    }

    /** A row is current unless it says iscurrentversion false. */
    static boolean current(DynamicObject row) {
        return row.get("iscurrentversion") == null || row.getBoolean("iscurrentversion");
    }

    /** The id held by a number, numeric text or referenced row (0 when none). */
    static long id(Object value) {
        return DynamicObject.toLong(value);
    }

    static List<Long> ids(Object values) {
        List<Long> ids = new ArrayList<>();
        if (values instanceof Collection) {
            ((Collection<?>) values).forEach(v -> ids.add(id(v)));
        } else if (values instanceof Object[]) {
            for (Object v : (Object[]) values) {
                ids.add(id(v));
            }
        } else if (values != null) {
            ids.add(id(values));
        }
        return ids;
    }

    static Object arg(Object[] args, int index) {
        return args != null && args.length > index ? args[index] : null;
    }

    /**
     * The row as a flat map: each property by name, a reference also as {@code name_id}, and each
     * extra dotted path under its name with the dots turned into underscores.
     */
    static Map<String, Object> toMap(DynamicObject row, String... paths) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : row.keys()) {
            Object value = row.get(key);
            if (BOOLEAN_FIELDS.contains(key) && value != null) {
                value = row.getBoolean(key);
            }
            map.put(key, value);
            if (value instanceof DynamicObject) {
                map.put(key + "_id", id(value));
            } else if ((value instanceof Long || value instanceof Integer) && !"id".equals(key)
                    && !key.endsWith("_id")) {
                // a reference stored as its id (ids are unique across the store)
                map.put(key + "_id", ((Number) value).longValue());
            }
        }
        for (String path : paths) {
            map.put(path.replace('.', '_'), row.get(path));
        }
        return map;
    }

    static List<Map<String, Object>> toMaps(Collection<DynamicObject> rows, String... paths) {
        return rows.stream().map(row -> toMap(row, paths)).collect(Collectors.toList());
    }

    static DynamicObject newRow(String entity) {
        return new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
    }

    /** Stores the row (a new id when it has none) and returns its id. */
    static long save(DynamicObject row) {
        long id = DynamicObject.toLong(MemoryStore.save(row));
        row.set("id", id);
        return id;
    }

    /** {success, message}: the answer of the services that carry no data. */
    static Map<String, Object> result(boolean success, Object message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        map.put("message", message);
        return map;
    }

    static Map<String, Object> answer(boolean success, Object data, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        map.put("data", data);
        map.put("message", message);
        return map;
    }
}
