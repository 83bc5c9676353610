// Stand-in for the platform class kd.bos.form.field.BasedataEdit: a reference field editor with its must-input flag.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Editor of a reference field.
 */
public class BasedataEdit extends Control {

    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
