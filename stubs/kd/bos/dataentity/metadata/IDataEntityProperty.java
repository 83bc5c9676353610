// Stand-in for the platform class kd.bos.dataentity.metadata.IDataEntityProperty: a property of an entity type.
package kd.bos.dataentity.metadata;

/**
 * A property of a data entity type.
 */
public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    /**
     * The value of this property in the given data entity.
     */
    Object getValueFast(Object dataEntity);
}
