// Stand-in for the platform class kd.bos.metadata.form.ControlAp: a control of form metadata.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A control of form metadata: id, key and name.
 */
public class ControlAp {

    private String id;
    private String key;
    private LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /**
     * The control as sent to a page: id, key and name text (only those set).
     */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        putIfSet(control, "id", id);
        putIfSet(control, "key", key);
        putIfSet(control, "name", name == null ? null : name.getLocaleValue());
        return control;
    }

    protected static void putIfSet(Map<String, Object> control, String prop, Object value) {
        if (value != null) {
            control.put(prop, value);
        }
    }
}
