// Stand-in for the platform's database: one in-memory store of rows (data objects) for every entity, by id.
package kd.bos.orm.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    /** Rows by lower-case entity name, then by id, in insertion order. */
    private static final Map<String, LinkedHashMap<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    private static final Map<Long, String> INDEX = new HashMap<>();

    private MemoryStore() {
    }

    public static synchronized void reset() {
        TABLES.clear();
        NAMES.clear();
        INDEX.clear();
    }

    /** The store's rows at one moment, for a transaction marked for rollback to put back. */
    public record Snapshot(Map<String, LinkedHashMap<Long, DynamicObject>> tables, Map<String, String> names,
                           Map<Long, String> index) {
    }

    public static synchronized Snapshot snapshot() {
        Map<String, LinkedHashMap<Long, DynamicObject>> tables = new LinkedHashMap<>();
        TABLES.forEach((k, table) -> {
            LinkedHashMap<Long, DynamicObject> copy = new LinkedHashMap<>();
            table.forEach((id, row) -> copy.put(id, row.copy()));
            tables.put(k, copy);
        });
        return new Snapshot(tables, new LinkedHashMap<>(NAMES), new HashMap<>(INDEX));
    }

    public static synchronized void restore(Snapshot snapshot) {
        reset();
        TABLES.putAll(snapshot.tables());
        NAMES.putAll(snapshot.names());
        INDEX.putAll(snapshot.index());
    }

    /**
     * Stores a copy of the object under its own entity, giving it (and its entry rows) an id when it has none.
     * A row already stored under that id takes the object's values over its own (a partly loaded object updates
     * only the properties it holds). Returns the id.
     */
    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        long id = DynamicObject.toLong(obj.getPkValue());
        String entity = obj.getDataEntityType().getName();
        String k = entity.toLowerCase(Locale.ROOT);
        NAMES.putIfAbsent(k, entity);
        LinkedHashMap<Long, DynamicObject> table = TABLES.computeIfAbsent(k, x -> new LinkedHashMap<>());
        DynamicObject stored = table.get(id);
        if (stored == null) {
            table.put(id, obj.copy());
        } else {
            stored.copyValuesFrom(obj);
        }
        // Preset rows of different entities may share a fixed id (e.g. 1010); each keeps its own row.
        INDEX.put(id, k);
        return obj.getPkValue();
    }

    /** As {@link #save(DynamicObject)}; an object of no entity (made without a type) is stored under the given one. */
    public static synchronized Object save(String entity, DynamicObject obj) {
        if (!obj.getDataEntityType().getName().isEmpty() || entity == null) {
            return save(obj);
        }
        assignIds(obj);
        DynamicObject typed = new DynamicObject(DynamicObjectType.of(entity), false);
        typed.copyValuesFrom(obj);
        return save(typed);
    }

    private static void assignIds(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", ID.genLongId());
        } else {
            ID.observe(DynamicObject.toLong(obj.getPkValue()));
            if (!(obj.getPkValue() instanceof Long)) {
                obj.set("id", DynamicObject.toLong(obj.getPkValue()));
            }
        }
        for (String key : obj.keys()) {
            Object v = obj.get(key);
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row != null) {
                        assignIds(row);
                    }
                }
            }
        }
    }

    /** Copies of the entity's rows. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> out = new ArrayList<>();
        LinkedHashMap<Long, DynamicObject> table = TABLES.get(entity.toLowerCase(Locale.ROOT));
        if (table != null) {
            for (DynamicObject row : table.values()) {
                out.add(row.copy());
            }
        }
        return out;
    }

    /** A copy of the entity's row with the id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        LinkedHashMap<Long, DynamicObject> table = TABLES.get(entity.toLowerCase(Locale.ROOT));
        DynamicObject row = table == null ? null : table.get(idOf(id));
        return row == null ? null : row.copy();
    }

    /** A copy of the row with the id in whatever entity holds it, or null. */
    public static synchronized DynamicObject lookup(Object id) {
        long key = idOf(id);
        String entity = INDEX.get(key);
        return entity == null ? null : find(entity, key);
    }

    public static synchronized Set<String> entities() {
        return new LinkedHashSet<>(NAMES.values());
    }

    /** Removes the entity's row with the id; true when there was one. */
    public static synchronized boolean delete(String entity, Object id) {
        long key = idOf(id);
        LinkedHashMap<Long, DynamicObject> table = TABLES.get(entity.toLowerCase(Locale.ROOT));
        if (table == null || table.remove(key) == null) {
            return false;
        }
        INDEX.remove(key, entity.toLowerCase(Locale.ROOT));
        return true;
    }

    private static long idOf(Object id) {
        try {
            return DynamicObject.toLong(id);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    // ---- queries used by the data service helpers ----

    /** Copies of the rows meeting every filter, sorted by "field [asc|desc], ..." when given, at most top (<= 0: all). */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (QFilter.testAll(row, filters)) {
                out.add(row);
            }
        }
        sort(out, orderBy);
        return top > 0 && out.size() > top ? new ArrayList<>(out.subList(0, top)) : out;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] t = part.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            String field = t[0];
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(field), b.get(field));
            if (t.length > 1 && "desc".equalsIgnoreCase(t[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            rows.sort(cmp);
        }
    }

    /**
     * The selected top-level properties of a full row (a reference or entry named by a dotted field is kept whole),
     * with "id". A blank or "*" selection keeps the whole row.
     */
    public static DynamicObject project(DynamicObject full, String select) {
        if (select == null || select.isBlank() || "*".equals(select.trim())) {
            return full;
        }
        DynamicObject p = new DynamicObject(full.getDynamicObjectType(), false);
        p.putRaw("id", full.getPkValue());
        for (String[] f : fields(select)) {
            String head = f[0].split("\\.")[0];
            if (full.hasRaw(head)) {
                p.putRaw(head, full.get(head));
            } else if (full.hasRaw(head + "_id")) {
                p.putRaw(head + "_id", full.get(head + "_id"));
            }
        }
        return p;
    }

    /**
     * Flat rows as a plain query gives them: one per row (one per entry row when a field reads through an entry),
     * holding each selected field under its dotted name or alias; references give their ids, texts their text.
     */
    public static List<DynamicObject> flat(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<String[]> fields = fields(select);
        List<DynamicObject> views = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            String entry = null;
            for (String[] f : fields) {
                int dot = f[0].indexOf('.');
                if (dot > 0 && !row.hasRaw(f[0])) {
                    Object head = row.get(f[0].substring(0, dot));
                    if (head instanceof DynamicObjectCollection && !(head instanceof MulBasedataDynamicObjectCollection)) {
                        entry = f[0].substring(0, dot);
                        break;
                    }
                }
            }
            DynamicObjectCollection rowsOfEntry = entry == null ? null : (DynamicObjectCollection) row.get(entry);
            if (rowsOfEntry == null || rowsOfEntry.isEmpty()) {
                views.add(row);
                continue;
            }
            for (DynamicObject er : rowsOfEntry) {
                DynamicObject view = new DynamicObject(row.getDynamicObjectType(), false);
                for (String key : row.keys()) {
                    view.putRaw(key, row.get(key));
                }
                DynamicObjectCollection one = new DynamicObjectCollection(rowsOfEntry.getDynamicObjectType(), view);
                one.add(er);
                view.putRaw(entry, one);
                views.add(view);
            }
        }
        List<DynamicObject> out = new ArrayList<>();
        views.removeIf(v -> !QFilter.testAll(v, filters));
        sort(views, orderBy);
        for (DynamicObject v : views) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            DynamicObject r = new DynamicObject(v.getDynamicObjectType(), false);
            for (String[] f : fields) {
                r.putRaw(f[1], plain(v.get(f[0])));
            }
            if (!r.hasRaw("id")) {
                r.putRaw("id", v.getPkValue());
            }
            out.add(r);
        }
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v instanceof DynamicObjectCollection ? null : v;
    }

    /** Parses "a, b.c, d.e alias, f as g" into {path, name} pairs. */
    private static List<String[]> fields(String select) {
        List<String[]> out = new ArrayList<>();
        if (select == null) {
            return out;
        }
        for (String part : select.split(",")) {
            String[] t = part.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            String name = t.length >= 3 && "as".equalsIgnoreCase(t[1]) ? t[2] : t.length == 2 ? t[1] : t[0];
            out.add(new String[]{t[0], name});
        }
        return out;
    }
}
