// Stand-in for the platform class kd.bos.metadata.form.Style: a control's style.
package kd.bos.metadata.form;

/**
 * A control's style; only the border is used here.
 */
public class Style {

    private Border border;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }
}
