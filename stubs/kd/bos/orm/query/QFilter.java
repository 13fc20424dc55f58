// Stand-in for the platform's query filter: a condition with and/or nests, evaluated in memory against a data object.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.store.MemoryStore;

/**
 * Evaluates the filter in memory against one data object: the property path is followed through
 * references and entry rows into a list of values, and the operator holds if any value meets it,
 * or, for !=, <>, not in and not like, if none does. Nests apply in the order added, with and
 * binding tighter than or, so A with nests and B, or C, and D reads as (A and B) or (C and D). In
 * equality, null matches blank text, zero, false and other null; numbers, dates and booleans
 * compare by value, other values as text.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final boolean expressValue;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = normalise(value);
        this.expressValue = isExpressValue;
    }

    private static Object normalise(Object v) {
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        if (v instanceof Collection && !(v instanceof List)) {
            return new ArrayList<>((Collection<?>) v);
        }
        return v;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    /** Adds "and filter" to this filter and returns this filter. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Adds "or filter" to this filter and returns this filter. */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The nests of this filter; with {@code includeChildren} also the nests of nested filters. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        if (!includeChildren) {
            return Collections.unmodifiableList(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest n : nests) {
            all.add(n);
            all.addAll(n.getFilter().getNests(true));
        }
        return all;
    }

    // ---- evaluation ----

    /** Whether the row meets this filter with its nests ("and" binding tighter than "or", as in SQL). */
    public boolean test(DynamicObject row) {
        boolean anyGroup = false;
        boolean group = matchSelf(row);
        for (QFilterNest n : nests) {
            if (n.isAnd()) {
                group = group && n.getFilter().test(row);
            } else {
                anyGroup = anyGroup || group;
                group = n.getFilter().test(row);
            }
        }
        return anyGroup || group;
    }

    /** Whether the row meets every filter (null filters are skipped). */
    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchSelf(DynamicObject row) {
        if (property == null || cp == null) {
            return true;
        }
        List<Object> vals = new ArrayList<>();
        collect(row, property.trim(), vals);
        Object right = expressValue ? row.get(String.valueOf(value)) : value;
        String op = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        switch (op) {
            case "is null":
                return vals.stream().allMatch(QFilter::isEmpty);
            case "is not null":
                return vals.stream().anyMatch(v -> !isEmpty(v));
            case "!=":
            case "<>":
                return vals.stream().noneMatch(v -> equal(v, right));
            case "not in":
                return vals.stream().noneMatch(v -> in(v, right));
            case "not like":
                return vals.stream().noneMatch(v -> like(v, right));
            default:
                return vals.stream().anyMatch(v -> positive(op, v, right));
        }
    }

    private static boolean positive(String op, Object v, Object right) {
        switch (op) {
            case "=":
            case "==":
                return equal(v, right);
            case "in":
                return in(v, right);
            case ">":
                return v != null && right != null && compare(v, right) > 0;
            case ">=":
                return v != null && right != null && compare(v, right) >= 0;
            case "<":
                return v != null && right != null && compare(v, right) < 0;
            case "<=":
                return v != null && right != null && compare(v, right) <= 0;
            case "like":
                return like(v, right);
            case "ftlike":
                return v != null && right != null && unwrap(v).toString().contains(unwrap(right).toString().replace("%", ""));
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + op);
        }
    }

    /** Collects the values a (dotted) path reaches: several through entry rows, one otherwise. */
    private static void collect(Object cur, String path, List<Object> out) {
        if (path.matches("-?\\d+")) {
            out.add(Long.valueOf(path));
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            if (cur instanceof Number || cur instanceof String) {
                if ("id".equalsIgnoreCase(path)) {
                    out.add(cur);
                    return;
                }
                DynamicObject ref = MemoryStore.lookup(cur);
                if (ref != null) {
                    collect(ref, path, out);
                    return;
                }
            }
            out.add(cur instanceof LocaleString ? ((LocaleString) cur).get(path) : null);
            return;
        }
        DynamicObject obj = (DynamicObject) cur;
        int dot = path.indexOf('.');
        if (dot < 0 || obj.hasRaw(path)) {
            addValue(obj.get(path), out);
            return;
        }
        Object head = obj.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) head).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : (DynamicObjectCollection) head) {
                collect(r, rest, out);
            }
        } else {
            collect(head, rest, out);
        }
    }

    private static void addValue(Object v, List<Object> out) {
        if (v instanceof DynamicObjectCollection) {
            boolean mul = v instanceof MulBasedataDynamicObjectCollection;
            if (((DynamicObjectCollection) v).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : (DynamicObjectCollection) v) {
                out.add(mul ? r.get("fbasedataid_id") : r);
            }
        } else {
            out.add(v);
        }
    }

    // ---- comparisons shared by the store (sorting) ----

    private static Object unwrap(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    private static boolean isEmpty(Object v) {
        v = unwrap(v);
        if (v == null) {
            return true;
        }
        if (v instanceof String) {
            return ((String) v).trim().isEmpty();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).signum() == 0;
        }
        return v instanceof Collection && ((Collection<?>) v).isEmpty();
    }

    private static boolean equal(Object a, Object b) {
        if (b instanceof QEmptyValue) {
            return isEmpty(a);
        }
        a = unwrap(a);
        b = unwrap(b);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            return other == null || (!(other instanceof Date) && isEmpty(other)) || Boolean.FALSE.equals(other);
        }
        return compare(a, b) == 0;
    }

    private static boolean in(Object v, Object right) {
        if (right instanceof Collection) {
            for (Object r : (Collection<?>) right) {
                if (equal(v, r)) {
                    return true;
                }
            }
            return false;
        }
        return right != null && equal(v, right);
    }

    private static boolean like(Object v, Object right) {
        v = unwrap(v);
        right = unwrap(right);
        if (v == null || right == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : right.toString().toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v.toString()).matches();
    }

    /** Orders two values: numbers by value, dates by time, booleans as 0/1, else text; nulls first. */
    public static int compare(Object a, Object b) {
        a = unwrap(a);
        b = unwrap(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            if (da != null && db != null) {
                return Long.compare(da.getTime(), db.getTime());
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.op).append(" (").append(n.filter).append(')');
        }
        return sb.toString();
    }

    /** One nested filter joined to its owner by "and" or "or". */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public boolean isAnd() {
            return "and".equals(op);
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
