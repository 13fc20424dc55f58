package kd.sihc.soecadm.common.utils;

/**
 * 字符串拼接工具
 */
public final class StringJoinUtils {

    private static final StringJoinUtils INSTANCE = new StringJoinUtils();

    /**
     * Separator between the joined parts.
     */
    private static final String SEPARATOR = "；";

    private StringJoinUtils() {
    }

    public static StringJoinUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Joins a conclusion and its explanation into one text: "影响任免" and "说明" give
     * "影响任免；说明". An empty or null part is left out together with the separator, so two
     * empty parts give "".
     */
    public String getJoinStr(String first, String second) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + SEPARATOR + second;
        }
        if (hasFirst) {
            return first;
        }
        return hasSecond ? second : "";
    }
}
