// Stand-in for the platform class kd.bos.dataentity.metadata.ICollectionProperty: a property holding rows.
package kd.bos.dataentity.metadata;

/**
 * A property whose value is a collection of rows.
 */
public interface ICollectionProperty extends IDataEntityProperty {
}
