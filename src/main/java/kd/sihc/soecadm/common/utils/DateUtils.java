package kd.sihc.soecadm.common.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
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
        return getDayStart(Calendar.getInstance());
    }

    /**
     * 今天零点减去 days 天。For example getMinusDate(1) is yesterday at 00:00:00.000; a negative
     * count goes forward.
     */
    public static Date getMinusDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return getDayStart(calendar);
    }

    /**
     * 当前日期（今天零点），taken from {@link LocalDate#now()}. Used where only the date counts:
     * a date "today or earlier" is not after it.
     */
    public static Date getLocalDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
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

    private static Date getDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
