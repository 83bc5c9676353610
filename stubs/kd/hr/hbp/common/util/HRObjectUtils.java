// Stand-in for the platform class kd.hr.hbp.common.util.HRObjectUtils: null-or-empty check of any value.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Emptiness of a value.
 */
public class HRObjectUtils {

    /**
     * True for null, "", an empty collection, map or array, and a data object without an entity
     * type (new DynamicObject()).
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        if (value instanceof DynamicObject) {
            DynamicObjectType type = ((DynamicObject) value).getDataEntityType();
            return type == null || type.getName() == null || type.getName().isEmpty();
        }
        return false;
    }
}
