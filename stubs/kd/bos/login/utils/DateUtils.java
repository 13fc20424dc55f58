// Stand-in for the platform's login date utility: parses yyyy-MM-dd (or yyyy-MM-dd HH:mm:ss) text.
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.exception.KDException;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date parseDate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new KDException("not a date: " + text, e);
        }
    }
}
