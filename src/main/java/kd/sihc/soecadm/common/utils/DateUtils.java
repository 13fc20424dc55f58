package kd.sihc.soecadm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 * <p>
 * Day boundaries are taken in the default time zone of the JVM.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 当前时间
     */
    public static Date now() {
        return new Date();
    }

    /**
     * 今天零点（00:00:00.000）
     */
    public static Date getTodayStartDate() {
        return org.apache.commons.lang3.time.DateUtils.truncate(new Date(), Calendar.DATE);
    }

    /**
     * 今天零点减去 days 天。For example getMinusDate(1) is yesterday at 00:00:00.000; a negative
     * count goes forward.
     */
    public static Date getMinusDate(int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(getTodayStartDate(), -days);
    }

    /**
     * 当前日期（今天零点）, the same as {@link #getTodayStartDate()}. Used where only the date counts:
     * a date "today or earlier" is not after it.
     */
    public static Date getLocalDate() {
        return getTodayStartDate();
    }

    /**
     * Formats the date with the pattern (SimpleDateFormat syntax, e.g. "yyyy-MM-dd"). A null date
     * gives null.
     */
    public static String getLocalDateStr(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
