// Stand-in for the platform class kd.bos.workflow.engine.dynprocess.freeflow.WFProcess: a process and its variables.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.List;

/**
 * A workflow process definition as bound to a bill: its id and variables.
 */
public class WFProcess {

    private final Long id;
    private final List<WFVariable> variables;

    public WFProcess(Long id, List<WFVariable> variables) {
        this.id = id;
        this.variables = variables;
    }

    public Long getId() {
        return id;
    }

    public List<WFVariable> getVariables() {
        return variables;
    }
}
