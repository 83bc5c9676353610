// Stand-in for the platform class kd.bos.workflow.engine.dynprocess.freeflow.WFVariable: a process variable.
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * A variable of a workflow process with its default value.
 */
public class WFVariable {

    private final Object defaultValue;

    public WFVariable(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
