// Stand-in for the remote service hrcs/IHRCSActivityService: activity schemes and tasks in the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Schemes are hrcs_activityscheme records {number, version, actschemeentry: rows {actinfo: rows
 * {actbizobj (a record with number), sla}}}. Tasks are hrcs_activitytask records {taskid, status
 * "assigned" | "consented" | "terminated" | "rejected", handlers (user ids joined by ","), opinion,
 * operator, operatetime}; a task acted on for the first time gets its record here.
 */
public class HRCSActivityService {

    private static final HRBaseServiceHelper SCHEME = new HRBaseServiceHelper("hrcs_activityscheme");
    private static final HRBaseServiceHelper TASK = new HRBaseServiceHelper("hrcs_activitytask");

    /**
     * {success, data: scheme} for the scheme named by the first variable ("NUMBER$$VERSION") of the
     * bill's submit process; success is false when there is no such process or scheme.
     */
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill, String selectProperties) {
        WFProcess process = WorkflowServiceHelper.getProcessInfo(bill, "submit");
        DynamicObject scheme = null;
        if (process != null && !process.getVariables().isEmpty()) {
            String value = String.valueOf(process.getVariables().get(0).getDefaultValue());
            int split = value.indexOf("$$");
            if (split >= 0) {
                scheme = getActivitySchemeByNumberAndVersion(selectProperties, value.substring(0, split), value.substring(split + 2));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", scheme != null);
        result.put("data", scheme);
        return result;
    }

    /**
     * The whole scheme of that number and version, or null.
     */
    public DynamicObject getActivitySchemeByNumberAndVersion(String selectProperties, String number, String version) {
        return SCHEME.loadDynamicObject(new QFilter[]{new QFilter("number", "=", number), new QFilter("version", "=", version)});
    }

    public OperationResult consentTask(Long taskId, String opinion) {
        return act(Collections.singletonList(taskId), "consented", null, opinion);
    }

    public OperationResult batchConsentTask(List<Long> taskIds, String opinion) {
        return act(taskIds, "consented", null, opinion);
    }

    public OperationResult terminateTask(Long taskId, String opinion) {
        return act(Collections.singletonList(taskId), "terminated", null, opinion);
    }

    public OperationResult batchTerminateTask(List<Long> taskIds, String opinion) {
        return act(taskIds, "terminated", null, opinion);
    }

    public OperationResult batchRejectTask(List<Long> taskIds, String opinion) {
        return act(taskIds, "rejected", null, opinion);
    }

    /**
     * Hands the task to the given users.
     */
    public OperationResult assignTask(Long taskId, List<Long> handlerIds, String opinion) {
        return act(Collections.singletonList(taskId), "assigned", handlerIds, opinion);
    }

    /**
     * Records the action on each task; a null or 0 id is reported as an error.
     */
    private static OperationResult act(List<Long> taskIds, String status, List<Long> handlerIds, String opinion) {
        OperationResult result = new OperationResult();
        for (Long taskId : taskIds) {
            if (taskId == null || taskId == 0L) {
                result.addError(taskId, "no task id");
                continue;
            }
            DynamicObject task = TASK.queryOne("id,taskid,status,handlers,opinion,operator,operatetime",
                    new QFilter[]{new QFilter("taskid", "=", taskId)});
            if (task == null) {
                task = TASK.generateEmptyDynamicObject();
                task.set("taskid", taskId);
            }
            task.set("status", status);
            if (handlerIds != null) {
                task.set("handlers", WorkflowServiceHelper.joinIds(handlerIds));
            }
            task.set("opinion", opinion);
            task.set("operator", RequestContext.get().getCurrUserId());
            task.set("operatetime", new Date());
            TASK.save(new DynamicObject[]{task});
        }
        return result;
    }
}
