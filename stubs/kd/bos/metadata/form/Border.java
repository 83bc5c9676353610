// Stand-in for the platform class kd.bos.metadata.form.Border: a control's border.
package kd.bos.metadata.form;

/**
 * A control's border; only the top side is used here.
 */
public class Border {

    private String top;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
