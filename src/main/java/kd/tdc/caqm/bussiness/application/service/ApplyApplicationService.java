/*
 * Application-level entry point for certificate application bills, used by forms and the
 * workbench. Most methods pass straight through to the shared apply domain service. The few with
 * their own logic do three things: set audit outcomes and save, fill header parameters for the
 * bill page, and clear the overdue flag. The last sends one result notice per bill to the person's
 * platform user. The three service handles are static and shared by every instance.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.service.workBench.PremInfoInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerResultEnum;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.bussiness.utils.UrlBuilder;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * 证书申请应用服务
 */
public class ApplyApplicationService implements IHeadFormInterface, PremInfoInterface {
    /**
     * Resolved once when the class loads; every instance reads the same three services.
     */
    private static final ApplyDomainService APPLY_SERVICE = DomainServiceFactory.getService(ApplyDomainService.class);
    private static final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);
    private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);

    public ApplyApplicationService() {
    }

    public Object updateOne(DynamicObject dynObj) {
        return APPLY_SERVICE.updateOne(dynObj);
    }

    public DynamicObject queryApplyById(String selectProperties, Long pkValue) {
        return APPLY_SERVICE.queryById(selectProperties, pkValue);
    }

    public DynamicObject[] queryApplyByIds(String selectProperties, List<Object> ids) {
        return APPLY_SERVICE.queryByIds(selectProperties, ids);
    }

    public DynamicObject[] queryApplyByFilters(String selectProperties, QFilter[] qFilters) {
        return APPLY_SERVICE.queryApplyByFilters(selectProperties, qFilters);
    }

    public DynamicObject[] querysApplyByFilter(String selectProperties, long applyId) {
        return APPLY_SERVICE.queryApplytoAuditByFilter(selectProperties, applyId);
    }

    public DynamicObject[] queryApplyByScheduleList(String selectProperties, List<Long> cerPlanIdList, PermInfoBo cerApplyPermInfoBo) {
        return APPLY_SERVICE.queryApplyByScheduleList(selectProperties, cerPlanIdList, cerApplyPermInfoBo);
    }

    public DynamicObject[] queryApplyByScheduleIdAndStandIds(String selectProperties, Long planId, List<Long> standIds) {

        return APPLY_SERVICE.queryApplyByScheduleIdAndStandIds(selectProperties, planId, standIds);
    }

    public DynamicObject[] queryApplyByScheduleCerStatus(String selectProperties, long scheduleId, List<String> cerStatus, List<Long> adminOrgIdList) {
        return APPLY_SERVICE.queryApplyByScheduleCerStatus(selectProperties, scheduleId, cerStatus, adminOrgIdList);
    }

    public void updateApplyDates(DynamicObject[] dynObjs) {
        APPLY_SERVICE.updateDates(dynObjs);
    }

    /**
     * Only saves the bill as given; the caller must already have set its status fields.
     */
    public void setCerApplyStatus(DynamicObject applyBill) {
        APPLY_SERVICE.updateOne(applyBill);
    }


    /**
     * 审核通过
     *
     * @param applyInfo
     * @param modifierId
     */
    public void setApplyApproveStatus(DynamicObject applyInfo, Long modifierId) {
        // Status fields are set first, then person history fields are filled from the bill, and a
        // single save stores both.
        APPLY_SERVICE.setAuditApproveStatus(applyInfo, modifierId);
        CommUtils.setPersonHisMsg(applyInfo);
        APPLY_SERVICE.updateOne(applyInfo);
    }

    /**
     * 审核驳回
     *
     * @param applyInfo
     */
    public void setApplyDisapproveStatus(DynamicObject applyInfo) {
        // Same order as approval: set the rejection status, fill history, then save once.
        APPLY_SERVICE.setAuditDisapproveStatus(applyInfo);
        CommUtils.setPersonHisMsg(applyInfo);
        APPLY_SERVICE.updateOne(applyInfo);
    }

    public void setDataForEntry(IFormView view, String entryName, String[] fields, List<Map<String, Object>> mapList) {
        CommonUtils.setDataForEntry(view, entryName, fields, mapList);
    }

    public List<Map<String, Object>> selectMaterialsData(DynamicObject planDy) {
        // Reads the plan's "entryentity" rows; the plan object must have been loaded with that
        // collection.
        DynamicObjectCollection materialColl = planDy.getDynamicObjectCollection("entryentity");
        return APPLY_SERVICE.eachMaterialsData(materialColl);
    }

    public List<Map<String, Object>> selectApplyAttachData(long applyId) {
        return APPLY_SERVICE.selectDomainApplyAttachData(applyId);
    }


    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {

        DynamicObject bill = view.getModel().getDataEntity();
        String actvStatus = bill.getString("actvstatus");
        customParams.put("actvstatus",
                HRStringUtils.isEmpty(actvStatus) ? "-" : ActvStatusEnum.getEnumNameByVal(actvStatus));
        customParams.put("cerresult", bill.getString("cerresult"));
        customParams.put("isappreal", bill.getString("isappreal"));

        // Without a parent view the type name comes from the page id. With a parent, its form id
        // is added, and only the approval page together with a non-empty audit status switches the
        // name to the audit label and adds that status.
        if (HRObjectUtils.isEmpty(view.getParentView())) {
            customParams.put("billtypename", CommUtils.getBillName(billPageId));
        } else {
            FormShowParameter parentFormShowParam = view.getParentView().getFormShowParameter();
            customParams.put("formid", parentFormShowParam.getFormId());
            if ("wf_approvalpage_bac".equals(parentFormShowParam.getFormId()) && !HRStringUtils.isEmpty(bill.getString("cerauditstatus"))) {
                customParams.put("billtypename", ResManager.loadKDString("认证审核", "ApplyApplicationService_0", "tdc-caqm-business"));
                customParams.put("cerauditstatus", bill.getString("cerauditstatus"));
            } else {
                customParams.put("billtypename", CommUtils.getBillName(billPageId));
            }
        }

        customParams.put("cerstatus", bill.getString("cerstatus"));
        customParams.put("billtype", "caqm_cerapplybill");


        customParams.put("terreason", bill.getString("terreason"));

        // Each person field combines name and number into one display value via constructName.
        customParams.put("submiter",
                CommonUtils.constructName(bill.getString("submiter.name"),
                        bill.getString("submiter.number")));
        customParams.put("submittime", bill.get("submittime"));

        customParams.put("modifier.name",
                CommonUtils.constructName(bill.getString("modifier.name"),
                        bill.getString("modifier.number")));
        customParams.put("modifytime", bill.get("modifytime"));


        customParams.put("terminater",
                CommonUtils.constructName(bill.getString("terminater.name"),
                        bill.getString("terminater.number")));
        customParams.put("terminatetime", bill.get("terminatetime"));
        customParams.put("resulticon", bill.get("resulticon"));

        return customParams;

    }


    @Override
    public String matchStatus(String status) {
        // Always null here.
        return null;
    }

    public boolean checkCreApplyIsInWorkFlow(long personId, long standId) {
        return APPLY_SERVICE.checkCreApplyIsInWorkFlow(personId, standId);
    }

    @Override
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        return APPLY_SERVICE.queryByPermInfo(selectProperties, infoBo);
    }

    /**
     * 查询在证环节的证书申请单
     *
     * @return
     */
    public DynamicObject[] queryInCerBill() {
        return APPLY_SERVICE.queryInCerBill();
    }


    public void updateIsOverDue(Long applyId) {
        // Loads only the fields it changes plus id. A missing bill is ignored; otherwise overdue
        // is set to "0" and stamped with the current time and user.
        DynamicObject dynamicObject = queryApplyById("id,isoverdue,modifytime,modifier", applyId);
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("isoverdue", "0");
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        updateOne(dynamicObject);
    }


    /**
     * 发送消息
     *
     * @param applyInfos
     */
    public void batchSendMessages(DynamicObject[] applyInfos) {
        if (HRArrayUtils.isEmpty(applyInfos)) {
            return;
        }
        List<Long> personIds = Arrays.stream(applyInfos).map(bill -> bill.getLong("person.id"))
                .collect(Collectors.toList());
        if (personIds.isEmpty()) {
            return;
        }
        Map<String, List<Long>> idMaps = new HashMap<>();
        idMaps.put("person", personIds);
        Map<Long, Long> pidUserIdMap = HRPI_SERVICE.personId2BosUserId(idMaps);
        List<MessageInfo> messageInfos = new ArrayList<>(applyInfos.length);
        for (DynamicObject applyInfo : applyInfos) {
            long personId = applyInfo.getLong("person.id");
            Long bosUserId = pidUserIdMap.get(personId);
            if (HRObjectUtils.isEmpty(bosUserId)) {
                continue;
            }
            Object cerResult = applyInfo.get("cerresult");
            String billEntityNumber;
            String tempNumber;
            // Only a result equal to the pass number picks the success page and approve template;
            // any other value, null included, picks the failure pair.
            if (CerResultEnum.CER_PASS.getNumber().equals(cerResult)) {
                billEntityNumber = "caqm_cersucceedresult";
                tempNumber = "caqm_result_approve";
            } else {
                billEntityNumber = "caqm_cerfailresult";
                tempNumber = "caqm_result_disapprove";
            }
            Long applyBillId = applyInfo.getLong("id");
            // The link opens the chosen result form with formPkId set to this bill's id.
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntityNumber).setParameter("formPkId", applyBillId.toString()).builder();
            MessageInfo messageInfo = MESSAGE_SERVICE.buildMessageInfo(contentUrl, Collections.singletonList(bosUserId),
                    applyBillId, billEntityNumber, tempNumber, true, RequestContext.get().getCurrUserId(), tempNumber, ResManager.loadKDString("认证结果通知", "ApplyApplicationService_1", "tdc-caqm-business"));
            messageInfos.add(messageInfo);
        }

        MessageCenterServiceHelper.batchSendMessages(messageInfos);
    }
}
