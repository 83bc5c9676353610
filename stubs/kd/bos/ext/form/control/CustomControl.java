// Stand-in for the platform class kd.bos.ext.form.control.CustomControl: a custom control that keeps the data sent to it.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * A custom client control; keeps the last data sent to it.
 */
public class CustomControl extends Control {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
