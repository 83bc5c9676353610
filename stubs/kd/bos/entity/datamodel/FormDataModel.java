// Host-side model (not a platform class the module uses): the IDataModel a host creates over a bill.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The model a host creates over a bill.
 */
public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
