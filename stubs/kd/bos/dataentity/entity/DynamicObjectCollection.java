// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObjectCollection: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A list of rows of one row type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (dynamicObjectType == null) {
            dynamicObjectType = new DynamicObjectType("");
        }
        return dynamicObjectType;
    }

    /**
     * Adds and returns a new empty row (its "seq" is its position).
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        row.values.put("seq", size() + 1);
        add(row);
        return row;
    }
}
