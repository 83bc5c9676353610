// Stand-in for the platform class kd.hr.hbp.common.util.HRMapUtils: null-safe map check.
package kd.hr.hbp.common.util;

import java.util.Map;

/**
 * Map checks that accept null.
 */
public class HRMapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
