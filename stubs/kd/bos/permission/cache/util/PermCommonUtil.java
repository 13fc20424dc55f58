// Stand-in for the platform's permission utility: turns a saved filter condition into a QFilter.
// Each row's compare type is read as the QFilter operator itself ("=", "in", ">", "like", ...).
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;

public final class PermCommonUtil {

    private PermCommonUtil() {
    }

    /** The rows joined by their and/or links, or null when the condition has no rows. */
    public static QFilter getQFilterFromFilterCondition(MainEntityType entityType, FilterCondition condition) {
        if (condition == null || condition.getFilterRow() == null) {
            return null;
        }
        QFilter result = null;
        String link = "and";
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            List<Object> values = row.getValue();
            Object value = values == null || values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values;
            QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), value);
            result = result == null ? f : "or".equalsIgnoreCase(link) ? result.or(f) : result.and(f);
            link = row.getLogic();
        }
        return result;
    }
}
