// Stand-in for the platform class kd.bos.metadata.entity.commonfield.Field: a field item with its must-input flag.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

/**
 * A field of entity metadata.
 */
public class Field extends EntityItem<Object> {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
