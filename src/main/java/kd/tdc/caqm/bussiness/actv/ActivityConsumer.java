/*
 * Handles a workflow activity message by reading the activity, process instance and business bill
 * IDs plus a binding key, looking up the bill's approvers, and passing them to the activity
 * handler that BillTypeServiceFactory returns for that key. The message is acknowledged only after
 * the handler returns, so an exception from parsing, lookup or the handler skips the ack.
 */
package kd.tdc.caqm.bussiness.actv;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.tdc.caqm.bussiness.formservice.BillTypeServiceFactory;

/**
 * 监听流程活动消息，触发相应的动作
 */
public class ActivityConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(ActivityConsumer.class);

    /**
     * 活动ID
     */
    private final static String ACTIVITY_ID = "activityId";
    /**
     * 流程实例ID
     */
    private final static String INSTANCE_ID = "instanceId";

    /**
     * 业务单据ID
     */
    private final static String BIZ_BILL_ID = "bizBillId";

    private final static String BIND_BIZ_KEY = "bindBizKey";

    /**
     * @param message    消息对象
     * @param messageId  消息id
     * @param resend
     * @param messageAcker
     */
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        logger.info(MessageFormat.format("caqm#ActivityConsumer.onMessage---start---message:{0}", message));
        //msg传入至该方法的参数类型为Object，实际收到的数据类型为jsonobject，用户可根据需求进行转换。
        Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // String.valueOf turns a missing key into the text "null", and that text is then used as
        // the factory lookup key.
        String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
        // Approvers are found with the bill ID as the workflow business key; a null bill ID is
        // sent as "null".
        List<Long> approverIds = WorkflowServiceHelper.getApproverByBusinessKey(String.valueOf(bizBillId));

        IAcivityInterface actvService = (IAcivityInterface) BillTypeServiceFactory.getService(bindBizKey);
        //触发动作活动
        actvService.trigerActv(bizBillId, activityId, instanceId, approverIds, messageAcker, messageId);
        messageAcker.ack(messageId);
    }
}
