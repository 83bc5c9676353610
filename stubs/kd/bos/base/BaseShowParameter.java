// Stand-in for the platform class kd.bos.base.BaseShowParameter: show parameter of a record by primary key.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

/**
 * Opens one record, given by its primary key.
 */
public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
