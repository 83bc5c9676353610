// Stand-in for the platform class kd.hr.hbp.common.util.HRStringUtils: null-safe text checks.
package kd.hr.hbp.common.util;

/**
 * Text checks that accept null; a blank text such as " " is not empty.
 */
public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
