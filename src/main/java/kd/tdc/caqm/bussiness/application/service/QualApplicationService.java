/*
 * Moves a certification application into the qualification-examination activity, notifies the
 * examiners, and supplies header, permission and SLA data for the qualification form. trigerActv
 * is the entry point: it denies a message that has no handlers. Otherwise it rewrites the
 * application's handler list, activity chain, statuses, workflow instance and SLA, saves the bill,
 * and then calls sendMess with the same in-memory bill. sendMess reads the handler ids back from
 * the bill's qualhandlers and sends the caqm_qualexamine template message to them.
 * buildCustomParams uses matchStatus to choose a tip code and to decide whether the header shows
 * the reviewer or the application's submitter.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.actv.ActvUtils;
import kd.tdc.caqm.bussiness.actv.IAcivityInterface;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.external.WorkFlowService;
import kd.tdc.caqm.bussiness.application.service.workBench.PremInfoInterface;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.qual.QualExamStatusEnum;
import kd.tdc.caqm.bussiness.domain.qual.service.QualExamDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

public class QualApplicationService implements IHeadFormInterface, IAcivityInterface, PremInfoInterface, SlaInterface {

    private static final Log logger = LogFactory.getLog(QualApplicationService.class);
    /**
     * External and domain services are resolved once when the class loads and are shared by all
     * callers.
     */
    private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final WorkFlowService WORK_FLOW_SERVICE = ServiceFactory.getService(WorkFlowService.class);
    private static final ApplyDomainService APPLY_DOMAIN = DomainServiceFactory.getService(ApplyDomainService.class);
    private static final QualExamDomainService QUAL_DOMAIN = DomainServiceFactory.getService(QualExamDomainService.class);
    
    @Override
    public void trigerActv(Long applyId, Long activityId, Long instanceId, List<Long> handlers,
                           MessageAcker messageAcker, String messageId) {
        // With no handlers, the incoming message is denied by its id, and nothing is read or
        // written.
        if (CollectionUtils.isEmpty(handlers)) {
            logger.info("approverIds is empty, deny message {}");
            messageAcker.deny(messageId);
            return;
        }
        
        // The selection covers every field rewritten below, including the qualhandlers collection
        // that is cleared and refilled.
        DynamicObject applyBill =
            APPLY_DOMAIN.queryById("id,actvstatus,instanceid,qualstatus,"
                    + "actvchain,isempcer,qualstatus,qualhandlers,sla", applyId);
        DynamicObjectCollection handlerCol = applyBill.getDynamicObjectCollection("qualhandlers");
        // The existing handler rows are cleared first, so the bill ends up with exactly the given
        // handlers in list order; a repeated id adds a repeated row.
        handlerCol.clear();
        for (Long handlerId : handlers) {
            DynamicObject item = handlerCol.addNew();
            item.set("fbasedataid", handlerId);
        }
        applyBill.set("qualhandlers", handlerCol);
        // ActvUtils.addNode appends caqm_qualexamine to the activity chain string read from the
        // bill.
        String actvChain = ActvUtils.addNode(applyBill.getString("actvchain"), "caqm_qualexamine");
        applyBill.set("actvchain", actvChain);
        // Activity status becomes qualification examination, and qualification status resets to
        // not examined, which matchStatus maps to tip code 10.
        applyBill.set("actvstatus", ActvStatusEnum.QUAL_EXAM.getNumber());
        applyBill.set("qualstatus", QualExamStatusEnum.QUALEXAM_NO.getNumber());
        applyBill.set("instanceid", instanceId);
        
        // The SLA comes from the workflow number and version found for this application, looked up
        // for the caqm_qualexamine activity.
        Map<String, String> numVersion = WORK_FLOW_SERVICE.getWorkFlowNumberAndVersion(String.valueOf(applyId), "caqm_cerapplybill");
        
        Integer sla = ACTV_SERVICE.getSlaByNumberAndVersion(numVersion, "caqm_qualexamine");
        applyBill.set("sla", sla);
        
        // The bill is saved before sendMess runs, and sendMess uses the same in-memory bill, so
        // messages go to the handlers just written.
        APPLY_DOMAIN.updateOne(applyBill);
        
        sendMess(applyBill);
    }

    /**
     * Batch update of application records through the qualification domain service.
     */
    public void updateApplyDates(DynamicObject[] dynObjs) {
        QUAL_DOMAIN.updateDates(dynObjs);
    }

    /**
     * A null bill is logged and ignored. Handler ids are collected from the fbasedataid of each
     * qualhandlers row, in row order, and caqm_qualexamine is passed as both template arguments
     * for this application id.
     */
    public void sendMess(DynamicObject applyBill) {
        if (applyBill == null) {
            logger.info("QualApplicationService applybill is null");
            return;
        }
        long applyId = applyBill.getLong("id");
        DynamicObjectCollection qualHandlersCol = applyBill.getDynamicObjectCollection("qualhandlers");
        List<Long> handlerIdList = new ArrayList<>();
        qualHandlersCol.forEach(qualHandler -> handlerIdList.add(qualHandler.getLong("fbasedataid")));
        // 调用基础的发送消息
        logger.info("QualApplicationService handler list:{0}-----current id: {1}", handlerIdList,
                RequestContext.get().getCurrUserId());
        MESSAGE_SERVICE.sendTemplateMessage(applyId, handlerIdList, "caqm_qualexamine", "caqm_qualexamine");
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        // Reads the reviewer, handle time, termination fields and submitter directly from the
        // application bill, while the examination header reads them through cerapply.
        DynamicObject bill = view.getModel().getDataEntity();
        String billStatus = bill.getString("qualstatus");
        String headTipStatus = matchStatus(billStatus);
        customParams.put("statusTip", headTipStatus);
        // A blank status shows as "-"; otherwise the display name that the enum gives for the
        // stored value is used.
        customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" :
                QualExamStatusEnum.getEnumNameByVal(billStatus));
        // 获取表单名称
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        // 审查人
        String handlerName = bill.getString("qualhandler.name");
        String handlerNum = bill.getString("qualhandler.number");
        // Reviewer name and number are joined by constructName; a blank result shows as "-".
        handlerName = CommonUtils.constructName(handlerName,handlerNum);
        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        customParams.put("handletime",
                bill.getDate("qualhandletime") == null ? "-" : bill.getDate("qualhandletime"));
        String terReason = bill.getString("terreason");
        customParams.put("terreason", HRStringUtils.isEmpty(terReason) ? "-" : terReason);
        customParams.put("terminater", CommonUtils.constructName(bill.getString("terminater.name"),
                bill.getString("terminater.number")));
        customParams.put("terminatetime", bill.get("terminatetime"));
        // These reviewer labels are defaults; tip code 10 replaces them with the submitter's
        // label, name and submit time.
        customParams.put("personLabelTxt", ResManager.loadKDString("审查人：", "QualApplicationService_0", "tdc-caqm-business", new Object[0]));
        customParams.put("timeLabelTxt", ResManager.loadKDString("处理时间：", "QualApplicationService_1", "tdc-caqm-business", new Object[0]));
        // For example qualstatus QUALEXAM_NO gives tip 10, so the header shows the submitter and
        // submittime; QUALEXAM_DONE gives 30 and keeps the reviewer and qualhandletime.
        if ("10".equals(headTipStatus)) {
            customParams.put("personLabelTxt", ResManager.loadKDString("认证发起人：", "QualApplicationService_2", "tdc-caqm-business", new Object[0]));
            customParams.put("timeLabelTxt", ResManager.loadKDString("认证发起时间：", "QualApplicationService_3", "tdc-caqm-business", new Object[0]));
            customParams.put("handlername",
                    CommonUtils.constructName(bill.getString("submiter.name"), bill.getString("submiter.number")));
            customParams.put("handletime", bill.get("submittime"));
        }

        return customParams;
    }
    @Override
    public String matchStatus(String billStatus) {
        String status = "";
        if (QualExamStatusEnum.QUALEXAM_NO.getNumber().equals(billStatus)) {
            status = "10";
        }
        if (QualExamStatusEnum.QUALEXAM_DONE.getNumber().equals(billStatus)) {
            status = "30";
        }

        if (QualExamStatusEnum.QUALEXAM_STOP.getNumber().equals(billStatus)) {
            status = "40";
        }
        return status;
    }

    @Override
    public DynamicObject[] queryByPermInfo(String selectProperties,PermInfoBo infoBo) {
            return QUAL_DOMAIN.queryByPermInfo(selectProperties, infoBo);
    }

    @Override
    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
       return  QUAL_DOMAIN.querySlaByBillno(selectProperties, billnos);
    }
}
