// Stand-in for the platform class kd.bos.entity.datamodel.TableValueSetter: rows of values for batch-created entry rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Field names and rows of values, one value per field in that order.
 */
public class TableValueSetter {

    private final String[] fields;
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = fields;
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public String[] getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
