// Stand-in for the platform class kd.bos.entity.report.CellStyle: the style of one grid cell.
package kd.bos.entity.report;

/**
 * Style of one grid cell: row, field and fore colour.
 */
public class CellStyle {

    private int row;
    private String fieldKey;
    private String foreColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
