// Stand-in for the platform class kd.bos.schedule.executor.AbstractTask: base of scheduled tasks.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * A scheduled task. The scheduler (a host) sets the id of the running task (a sch_task record id)
 * and calls execute.
 */
public abstract class AbstractTask {

    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
