// Stand-in for the platform class kd.bos.form.operate.FormOperate: an operation on a form with its entity and list selection.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * An operation started on a form: the entity it runs on and the list rows it was started for.
 */
public class FormOperate {

    private String entityId;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }
}
