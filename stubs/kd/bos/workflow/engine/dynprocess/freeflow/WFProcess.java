// Stand-in for the platform class kd.bos.workflow.engine.dynprocess.freeflow.WFProcess: a process's variables.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

/**
 * A workflow process definition as bound to a bill: its variables.
 */
public class WFProcess {

    private final List<WFVariable> variables;

    public WFProcess(List<WFVariable> variables) {
        this.variables = variables;
    }

    public List<WFVariable> getVariables() {
        return variables;
    }
}
