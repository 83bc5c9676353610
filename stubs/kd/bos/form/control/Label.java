// Stand-in for the platform class kd.bos.form.control.Label: a text label that keeps its text.
package kd.bos.form.control;

/**
 * A text label.
 */
public class Label extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
