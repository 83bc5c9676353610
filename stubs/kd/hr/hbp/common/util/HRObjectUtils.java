// Stand-in for the platform class kd.hr.hbp.common.util.HRObjectUtils: null-or-empty check of any value.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;

/**
 * Emptiness of a value.
 */
public class HRObjectUtils {

    /**
     * True for null, "", an empty collection, map or array, and a data object without an entity
     * type (new DynamicObject()).
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObjectType type = ((DynamicObject) value).getDataEntityType();
            return type == null || type.getName() == null || type.getName().isEmpty();
        }
        return ObjectUtils.isEmpty(value);
    }
}
