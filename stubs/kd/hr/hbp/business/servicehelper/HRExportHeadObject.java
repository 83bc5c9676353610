// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRExportHeadObject: one export column.
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

/**
 * A column of an export: the row-map key and its title.
 */
public class HRExportHeadObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String title;

    public HRExportHeadObject(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
