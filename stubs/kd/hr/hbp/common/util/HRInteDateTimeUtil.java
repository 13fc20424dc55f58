// Stand-in for the HR platform's field-aware date formatter: formats a date of an entity's field
// (a date-time field, so "yyyy-MM-dd HH:mm:ss").
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityName, String fieldName, Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
