// Stand-in for the platform class kd.hr.hbp.common.util.HRArrayUtils: null-safe array checks.
package kd.hr.hbp.common.util;

/**
 * Array checks that accept null.
 */
public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
