// Stand-in for the platform class kd.bos.dataentity.utils.ObjectUtils: emptiness check.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness check.
 */
public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj instanceof Object[] && ((Object[]) obj).length == 0;
    }
}
