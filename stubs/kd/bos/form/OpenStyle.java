// Stand-in for the platform class kd.bos.form.OpenStyle: how and where a form opens.
package kd.bos.form;

/**
 * Show type and target container key of a form to open.
 */
public class OpenStyle {

    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
