// Stand-in for the platform class kd.bos.entity.datamodel.FormDataModel: the model a host creates over a bill.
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
