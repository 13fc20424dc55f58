// Stand-in for the HR platform's collection utility.
package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * A null collection counts as empty, the same as one with no elements.
 */
public final class HRCollUtil {

    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }
}
