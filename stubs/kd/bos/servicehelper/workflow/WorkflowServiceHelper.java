// Stand-in for the platform class kd.bos.servicehelper.workflow.WorkflowServiceHelper: processes of a bill from the store.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFVariable;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Workflow queries over the store record wf_process {businesskey (the bill id as text), category
 * ("submit"), variables (default values joined by ";", e.g. "P01$$3"), approvers (user ids joined
 * by ","), participants (written by updateParticipant)}; the record id is the process instance id.
 */
public class WorkflowServiceHelper {

    private static final HRBaseServiceHelper PROCESS = new HRBaseServiceHelper("wf_process");

    /**
     * The approvers of every process of the business key, in order, without repeats.
     */
    public static List<Long> getApproverByBusinessKey(String businessKey) {
        List<Long> approvers = new ArrayList<>();
        for (DynamicObject process : byKey("id,approvers", businessKey)) {
            for (Long userId : parseIds(process.getString("approvers"))) {
                if (!approvers.contains(userId)) {
                    approvers.add(userId);
                }
            }
        }
        return approvers;
    }

    /**
     * The bill's process of the category with its variables, or null when there is none.
     */
    public static WFProcess getProcessInfo(DynamicObject bill, String category) {
        if (bill == null) {
            return null;
        }
        DynamicObject process = PROCESS.queryOne("id,variables", new QFilter[]{
                new QFilter("businesskey", "=", String.valueOf(bill.getPkValue())), new QFilter("category", "=", category)});
        if (process == null) {
            return null;
        }
        List<WFVariable> variables = new ArrayList<>();
        for (String value : process.getString("variables").split(";")) {
            if (!value.trim().isEmpty()) {
                variables.add(new WFVariable(value.trim()));
            }
        }
        return new WFProcess(variables);
    }

    /**
     * The id of the first process of the business key, or null.
     */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        DynamicObject[] processes = byKey("id", businessKey);
        return processes.length == 0 ? null : processes[0].getLong("id");
    }

    /**
     * Replaces the participants of the process instance.
     */
    public static void updateParticipant(Long processInstanceId, List<Long> userIds) {
        DynamicObject process = PROCESS.queryOne("id,participants", processInstanceId);
        if (process == null) {
            throw new IllegalArgumentException("wf_process not found: " + processInstanceId);
        }
        process.set("participants", joinIds(userIds));
        PROCESS.save(new DynamicObject[]{process});
    }

    private static DynamicObject[] byKey(String select, String businessKey) {
        return PROCESS.query(select, new QFilter[]{new QFilter("businesskey", "=", businessKey)});
    }

    /**
     * Parses ids joined by ",".
     */
    private static List<Long> parseIds(String text) {
        List<Long> ids = new ArrayList<>();
        for (String part : String.valueOf(text).split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Long.valueOf(part.trim()));
            }
        }
        return ids;
    }

    /**
     * Joins ids with ","; the inverse of parseIds; used by the message and hrcs stand-ins too.
     */
    public static String joinIds(List<?> ids) {
        StringBuilder text = new StringBuilder();
        for (Object id : ids) {
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        return text.toString();
    }
}
