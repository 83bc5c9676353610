// Stand-in for the platform class kd.bos.list.IListView: a list page with its selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * A list page.
 */
public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();
}
