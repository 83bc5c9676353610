// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityBase: base of data entities.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/**
 * Base of the data entities; gives the primary key.
 */
public abstract class DataEntityBase implements Serializable {

    public abstract Object getPkValue();
}
