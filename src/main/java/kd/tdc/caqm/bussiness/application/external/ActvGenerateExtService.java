/*
 * Wraps calls to the hrcs activity service made through HRMServiceHelper. It reads the activity
 * scheme linked to a bill's workflow, looks up the SLA set for an entity across scheme versions,
 * and consents, terminates, rejects or reassigns activity tasks. Each method forwards its
 * arguments as an Object array and casts the reply. The class holds no state besides its logger.
 * getActivitySchemeFromWorkflow builds on getActivitySchemeMapFromWorkflow by unwrapping its
 * success flag and data entry.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;

/**
 * @Description: 生成/更新工作流的服务类中 外部服务方法抽取
 */
public class ActvGenerateExtService {

    private static final Log logger = LogFactory.getLog(ActvGenerateExtService.class);

    /**
     * Returns the raw reply map; the second argument is the field list the remote service loads
     * for the scheme, including its actschemeentry rows.
     */
    public Map<String, Object> getActivitySchemeMapFromWorkflow(DynamicObject bill) {
        logger.info("call hrcs getActivitySchemeFromWorkflow， bill: {}" ,bill);
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivitySchemeFromWorkflow", new Object[]{bill, "id,actschemeentry.activity,actschemeentry.activity,actschemeentry.actbizobj,actschemeentry.actinfo.actbizobj"});
        logger.info("getActivitySchemeByNumberAndVersion result, {}", resultMap);
        return resultMap;
    }

    /**
     * Each map entry pairs a scheme number with a version, and every scheme is fetched and all its
     * entries scanned. The last entry whose first activity info has an actbizobj number equal to
     * entityName decides the result. For example, matches with sla 3 then 5 give 5, and with no
     * match the result stays 0.
     */
    public Integer getSlaByNumberAndVersion(Map<String, String> numVersionMap, String entityName) {
        int sla = 0;
        for (Map.Entry<String, String> entry : numVersionMap.entrySet()) {
            DynamicObject dynamicObject = (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivitySchemeByNumberAndVersion", new Object[]{"id,number,name,actinfo.id,actinfo.actbizobj,actinfo.sla", entry.getKey(), entry.getValue()});
            DynamicObjectCollection actSchemeEntrys = dynamicObject.getDynamicObjectCollection("actschemeentry");
            for (DynamicObject actSchemeEntry : actSchemeEntrys) {
                DynamicObjectCollection actInfo = actSchemeEntry.getDynamicObjectCollection("actinfo");
                // Entries without activity info are skipped, so get(0) below is never reached on
                // an empty collection.
                if(CollectionUtils.isEmpty(actInfo)){
                    continue;
                }
                String actBizObj = actInfo.get(0).getDynamicObject("actbizobj").getString("number");
                if (entityName.equals(actBizObj)) {
                    sla = actInfo.get(0).getInt("sla");
                }
            }
        }

        return sla;
    }


    public DynamicObject getActivitySchemeFromWorkflow(DynamicObject bill) {
        Map<String, Object> resultMap = this.getActivitySchemeMapFromWorkflow(bill);
        // The reply must carry a boolean success key; when it is false the caller gets null
        // instead of the data entry.
        boolean success = (boolean) resultMap.get("success");
        if (!success) {
            return null;
        }
        return (DynamicObject) resultMap.get("data");
    }

    public void consentActv(long actvId) {
        // An id of 0 stands for no activity, so no remote call is made.
        if (actvId == 0) {
            return;
        }
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "consentTask", new Object[]{Long.valueOf(actvId), " "});
    }

    public void batchConsentTask(List<Long> actvIdList) {
        if (HRCollUtil.isEmpty(actvIdList)) {
            return;
        }
        // Drops null and zero ids before the call, e.g. [5, null, 0, 7] becomes [5, 7].
        List<Long> newActvIdList = actvIdList.stream().filter(k -> k != null && k != 0).collect(Collectors.toList());
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchConsentTask", new Object[]{newActvIdList, " "});

    }

    public void terminateTask(long actvId) {
        if (actvId == 0) {
            return;
        }
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "terminateTask", new Object[]{Long.valueOf(actvId), " "});

    }

    public void batchTerminateTask(List<Long> actvIds) {
        if (HRCollUtil.isEmpty(actvIds)) {
            return;
        }
        // Same filtering as batchConsentTask, so null and zero ids never reach the terminate call.
        List<Long> newActvIdList = actvIds.stream().filter(k -> k != null && k != 0).collect(Collectors.toList());
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[]{newActvIdList, " "});

    }

    //审批不通过
    public OperationResult batchRejectTask(List<Long> actvIdList) {
        // Unlike the consent and terminate batches, the list is passed on unfiltered and the
        // service's result is returned to the caller.
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchRejectTask", new Object[]{actvIdList, " "});
        return operationResult;
    }

    /*转交*/
    public OperationResult assignTask(Long taskId, List<Long> destHandlerIdList) {
        // Forwards the task id and the target handler ids, and returns the service's result as it
        // comes back.
        OperationResult operationResult = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "assignTask", new Object[]{taskId, destHandlerIdList, " "});
        return operationResult;
    }

}
