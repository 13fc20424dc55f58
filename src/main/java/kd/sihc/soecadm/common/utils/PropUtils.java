package kd.sihc.soecadm.common.utils;

/**
 * 属性名工具：builds dotted property paths for queries and reads.
 */
public final class PropUtils {

    private static final String DOT = ".";

    private static final String ID = "id";

    private PropUtils() {
    }

    /**
     * The id path of a reference property: getIdDot("company") gives "company.id".
     */
    public static String getIdDot(String prop) {
        return getKeyDot(prop, ID);
    }

    /**
     * The path of a sub-property: getKeyDot("appremper", "type") gives "appremper.type".
     */
    public static String getKeyDot(String prop, String key) {
        return prop + DOT + key;
    }
}
