// Stand-in for the platform's data object: values by property name (case-insensitive), dotted-path reads and converting getters.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.store.MemoryStore;

public class DynamicObject implements Serializable, JSONAware {
    private static final long serialVersionUID = 1L;
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Registry key of this object's type (entity name, or parent key + "." + entry name). */
    private final String typeKey;
    /** Values by lower-case property name, in the order they were set. */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** Properties holding a default (empty) collection that was never set: a save does not write them over stored rows. */
    private final HashSet<String> defaulted = new HashSet<>();
    private DynamicObject parent;

    public DynamicObject() {
        this(DynamicObjectType.of(""), false);
    }

    /** A new object of the type, with empty entries, multi-select collections and multi-language texts. */
    public DynamicObject(DynamicObjectType type) {
        this(type, true);
    }

    public DynamicObject(DynamicObjectType type, boolean withDefaults) {
        this.typeKey = type == null ? "" : type.getKey();
        if (withDefaults && type != null) {
            type.initDefaults(this);
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return DynamicObjectType.resolve(typeKey);
    }

    public DynamicObjectType getDataEntityType() {
        return getDynamicObjectType();
    }

    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** Lower-case names of the properties this object holds. */
    public Set<String> keys() {
        return values.keySet();
    }

    /** Whether the object or its type has the property; a dotted name is looked up through references and entries. */
    public boolean containsProperty(String name) {
        if (name == null) {
            return false;
        }
        if (values.containsKey(key(name)) || getDynamicObjectType().getProperty(name) != null) {
            return true;
        }
        int dot = name.indexOf('.');
        if (dot <= 0) {
            return false;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            DynamicObjectType rowType = rows.getDynamicObjectType();
            return (rowType != null && rowType.getProperty(rest) != null) || (!rows.isEmpty() && rows.get(0).containsProperty(rest));
        }
        return head instanceof DynamicObject && ((DynamicObject) head).containsProperty(rest);
    }

    public Object get(String name) {
        if (name == null) {
            return null;
        }
        String k = key(name);
        if (values.containsKey(k)) {
            Object v = values.get(k);
            return v instanceof Number ? referenced(k, (Number) v) : v;
        }
        int dot = k.indexOf('.');
        if (dot > 0) {
            return readThrough(get(name.substring(0, dot)), name.substring(dot + 1));
        }
        if (k.endsWith("_id")) {
            Object ref = values.get(k.substring(0, k.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
            return ref;
        }
        Object refId = values.get(k + "_id");
        if (refId != null) {
            return MemoryStore.lookup(refId);
        }
        DynamicObjectType type = getDynamicObjectType();
        var prop = type.getProperty(name);
        if (prop instanceof EntryProp || (prop != null && prop.getPropertyType() == MulBasedataDynamicObjectCollection.class)) {
            DynamicObjectCollection rows = type.newCollection(name, this);
            putDefault(name, rows);
            return rows;
        }
        return null;
    }

    /**
     * An id held by a reference (basedata) property reads as the stored row, as the platform loads a reference;
     * the id of no stored row (or 0) stays as it is.
     */
    private Object referenced(String k, Number id) {
        var prop = getDynamicObjectType().getProperty(k);
        if (!(prop instanceof BasedataProp) || id.longValue() == 0L) {
            return id;
        }
        String base = ((BasedataProp) prop).getBaseEntityId();
        DynamicObject row = base == null || base.isEmpty() ? null : MemoryStore.find(base, id);
        if (row == null) {
            row = MemoryStore.lookup(id);
        }
        return row == null ? id : row;
    }

    private static Object readThrough(Object head, String rest) {
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if (head instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) head;
            Object value = ref.get(rest);
            String first = rest.split("\\.", 2)[0];
            if (value == null && !ref.values.containsKey(key(first)) && ref.getPkValue() != null) {
                // a reference holding only its id (e.g. made empty and given an id) reads its stored row
                DynamicObject stored = MemoryStore.lookup(ref.getPkValue());
                return stored == null ? null : stored.get(rest);
            }
            return value;
        }
        if (head instanceof LocaleString) {
            return ((LocaleString) head).get(rest);
        }
        if (head instanceof Number || head instanceof String) {
            if ("id".equalsIgnoreCase(rest)) {
                return head;
            }
            DynamicObject ref = MemoryStore.lookup(head);
            return ref == null ? null : ref.get(rest);
        }
        return null;
    }

    public void set(String name, Object value) {
        String k = key(name);
        int dot = k.indexOf('.');
        if (dot > 0 && !values.containsKey(k)) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
                return;
            }
        }
        if ("id".equals(k) && (value instanceof Integer || value instanceof Short)) {
            value = ((Number) value).longValue();
        }
        if (value != null && value.getClass() == DynamicObjectCollection.class && isMultiSelect(name, (DynamicObjectCollection) value)) {
            DynamicObjectCollection plain = (DynamicObjectCollection) value;
            DynamicObjectType rowType = plain.getDynamicObjectType();
            MulBasedataDynamicObjectCollection mul = new MulBasedataDynamicObjectCollection(
                    rowType == null ? getDynamicObjectType().entryType(name) : rowType, this);
            mul.addAll(plain);
            value = mul;
        }
        defaulted.remove(k);
        adoptRows(value, this);
        getDynamicObjectType().learn(name, value);
        values.put(k, value);
    }

    /** A plain collection set to a multi-select property, or holding rows with "fbasedataid", is a multi-select collection. */
    private boolean isMultiSelect(String name, DynamicObjectCollection rows) {
        var prop = getDynamicObjectType().getProperty(name);
        if (prop != null && prop.getPropertyType() == MulBasedataDynamicObjectCollection.class) {
            return true;
        }
        for (DynamicObject row : rows) {
            if (row != null && (row.hasRaw("fbasedataid") || row.hasRaw("fbasedataid_id"))) {
                return true;
            }
        }
        return false;
    }

    private boolean isUnsetDefault(String k) {
        Object v = values.get(k);
        return defaulted.contains(k) && ((v instanceof Collection && ((Collection<?>) v).isEmpty())
                || (v instanceof Map && ((Map<?, ?>) v).isEmpty()));
    }

    /** Puts a default value (an empty collection or text) that a save does not write over a stored row. */
    public void putDefault(String name, Object value) {
        String k = key(name);
        getDynamicObjectType().learn(name, value);
        values.put(k, value);
        defaulted.add(k);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return false;
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || (v instanceof String && !((String) v).isBlank())) {
            return new BigDecimal(v.toString().trim());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return BigDecimal.ZERO;
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return v == null ? new LocaleString() : new LocaleString(String.valueOf(v));
    }

    /** The stored object, or the stored row that an id held in the property names (null when none). */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if ((v instanceof Number && ((Number) v).longValue() != 0L) || (v instanceof String && !((String) v).isBlank())) {
            return MemoryStore.lookup(v);
        }
        return null;
    }

    /** The stored collection; an empty one is created and kept when the property holds none. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        if (name.indexOf('.') > 0) {
            return new DynamicObjectCollection(getDynamicObjectType().entryType(name), this);
        }
        DynamicObjectCollection rows = getDynamicObjectType().newCollection(name, this);
        putDefault(name, rows);
        return rows;
    }

    // ---- conversion helpers shared by the stand-in platform ----

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) {
                return 0L;
            }
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return new BigDecimal(s).longValue();
            }
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return 0L;
    }

    public static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        if (v instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        if (v instanceof String && !((String) v).isBlank()) {
            String s = ((String) v).trim();
            for (String p : DATE_PATTERNS) {
                if (s.length() == p.replace("'", "").length()) {
                    try {
                        return new SimpleDateFormat(p).parse(s);
                    } catch (ParseException ignored) {
                        // next pattern
                    }
                }
            }
            if (s.matches("-?\\d+")) {
                return new Date(Long.parseLong(s));
            }
        }
        return null;
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    // ---- copies ----

    /** A deep copy: entries, referenced objects and texts are copied too. */
    public DynamicObject copy() {
        return copy(new IdentityHashMap<>());
    }

    DynamicObject copy(IdentityHashMap<Object, Object> seen) {
        Object done = seen.get(this);
        if (done != null) {
            return (DynamicObject) done;
        }
        DynamicObject c = new DynamicObject(getDynamicObjectType(), false);
        for (String k : defaulted) {
            if (isUnsetDefault(k)) {
                c.defaulted.add(k);
            }
        }
        seen.put(this, c);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = copyValue(e.getValue(), seen);
            adoptRows(v, c);
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    static Object copyValue(Object v, IdentityHashMap<Object, Object> seen) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy(seen);
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).copy(seen);
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).copy();
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    /** Takes deep copies of the source's values over this object's values of the same names. */
    public void copyValuesFrom(DynamicObject src) {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            boolean unset = src.isUnsetDefault(e.getKey());
            if (unset && values.containsKey(e.getKey())) {
                continue;
            }
            Object v = copyValue(e.getValue(), seen);
            if (unset) {
                defaulted.add(e.getKey());
            } else {
                defaulted.remove(e.getKey());
            }
            adoptRows(v, this);
            getDynamicObjectType().learn(e.getKey(), v);
            values.put(e.getKey(), v);
        }
    }

    /** Makes owner the parent of the rows of a collection value (other values are left alone). */
    private static void adoptRows(Object value, DynamicObject owner) {
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                if (row != null) {
                    row.parent = owner;
                }
            }
        }
    }

    /** Puts a value without learning or converting (used by the store for projections). */
    public void putRaw(String name, Object value) {
        values.put(key(name), value);
    }

    public boolean hasRaw(String name) {
        return values.containsKey(key(name));
    }

    /** The values as a plain map (property names as first set; objects and entries as maps and lists). */
    public Map<String, Object> toMap() {
        return toMap(new IdentityHashMap<>());
    }

    private Map<String, Object> toMap(IdentityHashMap<Object, Object> seen) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (seen.put(this, this) != null) {
            m.put("id", getPkValue());
            return m;
        }
        DynamicObjectType type = getDynamicObjectType();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).toMap(seen);
            } else if (v instanceof DynamicObjectCollection) {
                List<Object> list = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    list.add(row == null ? null : row.toMap(seen));
                }
                v = list;
            }
            var prop = type.getProperty(e.getKey());
            m.put(prop == null ? e.getKey() : prop.getName(), v);
        }
        seen.remove(this);
        return m;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(toMap());
    }

    @Override
    public String toString() {
        return getDynamicObjectType().getName() + toMap();
    }
}
