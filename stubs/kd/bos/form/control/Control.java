// Stand-in for the platform class kd.bos.form.control.Control: a control on a page, known by its key.
package kd.bos.form.control;

/**
 * A control on a page, known by its key.
 */
public class Control {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
