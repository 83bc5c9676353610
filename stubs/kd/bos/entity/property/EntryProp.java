// Stand-in for the platform class kd.bos.entity.property.EntryProp: an entry (row collection) field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entry of a bill: a collection of rows.
 */
public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(String name, int ordinal, DynamicObjectType itemType) {
        super(name, ordinal, itemType);
    }
}
