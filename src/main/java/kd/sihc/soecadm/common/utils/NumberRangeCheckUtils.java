package kd.sihc.soecadm.common.utils;

/**
 * 数值范围校验（试用期长度，单位月）
 */
public final class NumberRangeCheckUtils {

    /**
     * 最小值（含）
     */
    private static final int MIN = 1;

    /**
     * 最大值（含）
     */
    private static final int MAX = 60;

    private NumberRangeCheckUtils() {
    }

    /**
     * True when the text is a whole number from 1 to 60, both included ("1", "60", " 12 " pass;
     * "0", "61", "1.5", "", null and "abc" fail). Surrounding blanks are ignored.
     */
    public static boolean isNumberInRange(String value) {
        if (value == null) {
            return false;
        }
        String text = value.trim();
        if (!text.matches("[0-9]{1,3}")) {
            return false;
        }
        int number = Integer.parseInt(text);
        return number >= MIN && number <= MAX;
    }
}
