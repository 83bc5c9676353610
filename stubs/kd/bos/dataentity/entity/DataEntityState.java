// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: change flags of a data entity.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Which properties (by ordinal) were changed, and whether rows were removed.
 */
public class DataEntityState implements Serializable {

    private final BitSet changed = new BitSet();
    private boolean removedItems;

    public void setBizChanged(int ordinal, boolean value) {
        changed.set(ordinal, value);
    }

    public void setBizChanged(boolean value) {
        if (value) {
            changed.set(0, Math.max(changed.length(), 1));
        } else {
            changed.clear();
        }
    }

    public boolean isBizChanged(int ordinal) {
        return changed.get(ordinal);
    }

    public void setRemovedItems(boolean value) {
        removedItems = value;
    }
}
