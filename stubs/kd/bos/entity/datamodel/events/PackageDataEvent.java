// Stand-in for the platform class kd.bos.entity.datamodel.events.PackageDataEvent: a list cell being formatted.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A list cell being formatted: the row it belongs to and the text set for it.
 */
public class PackageDataEvent {

    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(DynamicObject rowData) {
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
