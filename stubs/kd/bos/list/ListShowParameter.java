// Stand-in for the platform class kd.bos.list.ListShowParameter: show parameter of a list with its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Opens the list of a bill form, filtered by its list filter parameter.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
