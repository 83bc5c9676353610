// Stand-in for the platform class kd.bos.orm.util.StringUtils: string checks.
package kd.bos.orm.util;

/**
 * Null-safe string checks; " " is not empty.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
