// Host-side page (not a platform class the module uses): an IFormView over a model that records requests.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * A page over a model. Controls exist for the keys a host registered (created on first use); every
 * request a caller makes (forms shown, visibility, metadata, notifications ...) is kept for reading.
 */
public class FormView implements IFormView {

    private final IDataModel model;
    private FormShowParameter formShowParameter = new FormShowParameter();
    private IFormView parentView;
    private final Map<String, Class<? extends Control>> controlTypes = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> controlMetadata = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();

    public FormView(IDataModel model) {
        this.model = model;
    }

    /**
     * A page over a model holding the given bill.
     */
    public FormView(DynamicObject bill) {
        this(new FormDataModel(bill));
    }

    /**
     * Puts a control of the given type on the page under key; it is created when first asked for.
     */
    public void registerControl(String key, Class<? extends Control> type) {
        controlTypes.put(key, type);
        controls.remove(key);
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        Class<? extends Control> type = controlTypes.get(key);
        if (control == null && type != null) {
            try {
                control = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + key, e);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.computeIfAbsent(key, k -> new ArrayList<>()).add(props);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    /**
     * The last visibility set for key, or null when never set.
     */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    /**
     * The last enable state set for key, or null when never set.
     */
    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    /**
     * The metadata maps pushed for key, in order (empty when none).
     */
    public List<Map<String, Object>> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, new ArrayList<>());
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getUpdatedViews() {
        return updatedViews;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }
}
