// Stand-in for the platform class kd.bos.form.IFormView: a page with its model, controls and requests.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * A page: its data model, show parameter, controls by key, page cache and the requests made of it.
 */
public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /**
     * The page that opened this one, or null.
     */
    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    /**
     * The control with this key, or null when the page has none.
     */
    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> props);

    void updateView(String key);

    IPageCache getPageCache();

    void invokeOperation(String operationKey);

    void showErrorNotification(String message);
}
