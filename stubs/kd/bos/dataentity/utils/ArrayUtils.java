// Stand-in for the platform's array utilities.
package kd.bos.dataentity.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** A new array holding the first array's items then the others (a null array counts as empty). */
    @SafeVarargs
    public static <T> T[] addAll(T[] first, T... more) {
        return org.apache.commons.lang3.ArrayUtils.addAll(first, more);
    }
}
