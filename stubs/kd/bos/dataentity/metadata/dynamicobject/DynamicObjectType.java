// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: entity type learnt from values.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * The type of dynamic objects. There is no form metadata here, so the properties are learnt from
 * the values set: a record value makes a reference (with its "_id" companion), rows make an entry
 * or a multi-select reference, anything else a plain field.
 */
public class DynamicObjectType implements Serializable {

    private final String name;
    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(String name) {
        this(name, new DataEntityPropertyCollection());
    }

    /**
     * A type of another name sharing the given properties (entity names of one table).
     */
    public DynamicObjectType(String name, DataEntityPropertyCollection properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /**
     * The row type of a collection property, or null when the name is no collection.
     */
    public DynamicObjectType getItemType(String propertyName) {
        IDataEntityProperty property = properties.get(propertyName);
        return property instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) property).getItemType() : null;
    }

    /**
     * Records the kind of the property from a value set on it, and returns the property.
     */
    public synchronized IDataEntityProperty learn(String propertyName, Object value) {
        IDataEntityProperty old = properties.get(propertyName);
        int ordinal = old == null ? properties.size() : old.getOrdinal();
        DynamicObjectType itemType = getItemType(propertyName);
        if (itemType == null) {
            itemType = new DynamicObjectType(propertyName);
        }
        IDataEntityProperty property = old;
        if (value instanceof MulBasedataDynamicObjectCollection) {
            if (!(old instanceof MulBasedataProp)) {
                property = new MulBasedataProp(propertyName, ordinal, itemType);
                itemType.learnReference("fbasedataid");
            }
        } else if (value instanceof DynamicObjectCollection) {
            if (!(old instanceof DynamicCollectionProperty)) {
                property = new EntryProp(propertyName, ordinal, itemType);
            }
        } else if (value instanceof DynamicObject) {
            return learnReference(propertyName);
        } else if (old == null) {
            property = new DynamicSimpleProperty(propertyName, ordinal);
        }
        if (property != old) {
            properties.add(property);
        }
        return property;
    }

    /**
     * Records that the property references records.
     */
    public synchronized IDataEntityProperty learnReference(String propertyName) {
        IDataEntityProperty old = properties.get(propertyName);
        if (old instanceof BasedataProp) {
            return old;
        }
        IDataEntityProperty property = new BasedataProp(propertyName, old == null ? properties.size() : old.getOrdinal());
        properties.add(property);
        if (properties.get(propertyName + "_id") == null) {
            properties.add(new DynamicSimpleProperty(propertyName + "_id", properties.size()));
        }
        return property;
    }
}
