// Stand-in for the platform's string utilities.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The text from the index on (a negative index counts from the end); null stays null. */
    public static String substring(String s, int start) {
        return org.apache.commons.lang3.StringUtils.substring(s, start);
    }
}
