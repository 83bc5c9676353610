// Stand-in for the platform class kd.hr.hbp.common.util.HRDyObjectPropUtil: null-safe id and name of a data object.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads common properties of a data object that may be null.
 */
public class HRDyObjectPropUtil {

    /**
     * The id, 0 for null.
     */
    public static long getId(DynamicObject object) {
        return object == null ? 0L : object.getLong("id");
    }

    /**
     * The name, "" for null.
     */
    public static String getName(DynamicObject object) {
        return object == null ? "" : object.getString("name");
    }
}
