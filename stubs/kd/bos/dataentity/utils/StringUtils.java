// Stand-in for the platform class kd.bos.dataentity.utils.StringUtils: string checks.
package kd.bos.dataentity.utils;

/**
 * Null-safe string checks; " " is not empty.
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
