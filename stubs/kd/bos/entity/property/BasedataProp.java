// Stand-in for the platform class kd.bos.entity.property.BasedataProp: a reference field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A field referencing one record (by the record or its id).
 */
public class BasedataProp extends DynamicSimpleProperty {

    public BasedataProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
