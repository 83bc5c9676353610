// Stand-in for the platform class kd.bos.form.control.AbstractGrid: a grid that keeps the cell styles set on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;

/**
 * A grid; cell styles accumulate over calls.
 */
public class AbstractGrid extends Control {

    private final List<CellStyle> cellStyles = new ArrayList<>();

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    /**
     * All cell styles set so far, in order.
     */
    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
