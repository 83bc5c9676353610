// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: a multi-select reference field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A multi-select reference: rows whose "fbasedataid" is the reference.
 */
public class MulBasedataProp extends DynamicCollectionProperty {

    public MulBasedataProp(String name, int ordinal, DynamicObjectType itemType) {
        super(name, ordinal, itemType);
    }
}
