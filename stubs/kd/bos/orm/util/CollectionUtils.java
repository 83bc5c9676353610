// Stand-in for the platform class kd.bos.orm.util.CollectionUtils: collection checks.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe collection and map checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
