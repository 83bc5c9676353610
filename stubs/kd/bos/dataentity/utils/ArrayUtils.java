// Stand-in for the platform class kd.bos.dataentity.utils.ArrayUtils: array checks.
package kd.bos.dataentity.utils;

/**
 * Null-safe array checks.
 */
public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
