// Stand-in for the platform's collection utilities.
package kd.bos.util;

import java.util.Collection;

/**
 * A null collection counts as empty, the same as one with no elements.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
