// Stand-in for the platform class kd.bos.form.CloseCallBack: who is told, under which action, when a form closes.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The plugin class called back when an opened form closes, and the action key it gets.
 */
public class CloseCallBack {

    private final String className;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
