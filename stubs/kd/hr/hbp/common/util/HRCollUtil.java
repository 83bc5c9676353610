// Stand-in for the platform class kd.hr.hbp.common.util.HRCollUtil: null-safe collection checks.
package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * Collection checks that accept null.
 */
public class HRCollUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
