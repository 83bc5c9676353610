/*
 * Builds, queries and updates examination records for a certification application, and supplies
 * header data for the examination form and SLA lookups. generateDy turns an arrangement bill and a
 * list of handler user ids into one new examination record per handler, each seeded with the
 * application's ability items to judge; generateDy makes no save call, and save accepts such a
 * collection. updateExamineHandler and updateExamResultOpinion each load one record by id, change
 * fields in memory and write it back through updateOne. The form header path runs
 * buildCustomParams, which calls matchStatus to turn the stored examination status into a tip code
 * that also picks the person and time labels. The remaining methods pass their arguments straight
 * to the examination domain service.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ExamineDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

public class ExamineApplicationService implements IHeadFormInterface, SlaInterface {

    private static final Log logger = LogFactory.getLog(ExamineApplicationService.class);
    /**
     * Domain services are resolved once when the class loads and are shared by every instance and
     * every caller.
     */
    private static final ApplyDomainService APPLY_DOMAIN = DomainServiceFactory.getService(ApplyDomainService.class);
    private static final ExamineDomainService EXAMINE_SERVICE = DomainServiceFactory.getService(ExamineDomainService.class);

    private static final ArrangeDomainService ARRANGE_SERVICE = DomainServiceFactory.getService(ArrangeDomainService.class);
    
    /**
     * Returns null for a null arrangement bill. It returns an empty collection, with an error log,
     * when the bill has no examer entry rows or no handler ids are given. Otherwise it builds one
     * record per entry of userIdList, in list order, so a repeated id yields a repeated record;
     * for example 3 handler ids and 4 ability items give 3 records with 4 examentry rows each.
     */
    public DynamicObjectCollection generateDy(DynamicObject arrangeBill, List<Long> userIdList) {
        if (arrangeBill == null) {
            return null;
        }
        DynamicObjectCollection examers = arrangeBill.getDynamicObjectCollection("examerentity");
        if (CollectionUtils.isEmpty(examers)) {
            logger.error("ExamineApplicationService == examers is empty");
            return new DynamicObjectCollection();
        }
        if (CollectionUtils.isEmpty(userIdList)) {
            logger.error("ExamineApplicationService == handler is empty");
            return new DynamicObjectCollection();
        }

        // Ability items are fetched once for the whole batch and copied into every record; each
        // item's itemid and itemgradeid become the row's ability item and goal level.
        List<Map<String, Object>> abilityItems = APPLY_DOMAIN.getNeedJudgesEvalItems(arrangeBill.getLong("cerapply.id"));
        DynamicObjectCollection examineList = new DynamicObjectCollection();
        // One timestamp is shared, so every record in the batch gets the same createtime.
        Date date = new Date();
        // 根据handlers数量生成对应数量的考核记录
        for (int index = 0; index < userIdList.size(); index++) {
            DynamicObject examineBill = EXAMINE_SERVICE.generateEmptyDynamicObject();
            // 设置考核信息
            examineBill.set("examschedule", arrangeBill.getLong("id"));
            examineBill.set("billno", arrangeBill.getString("billno"));
            examineBill.set("person", arrangeBill.get("cerapply.person"));
            examineBill.set("cerapply", arrangeBill.getLong("cerapply.id"));
            examineBill.set("cerplan", arrangeBill.get("cerplan"));
            examineBill.set("org", arrangeBill.get("org"));
            // New records start in the not-examined status, which matchStatus maps to tip code 10.
            examineBill.set("examinestatus", ExamineStatusEnum.EXAMINE_NO.getNumber());
            // A current user id of 0 is replaced by 1, so a record is never stamped with creator
            // 0.
            examineBill.set("creator", RequestContext.get().getCurrUserId() == 0 ? 1 : RequestContext.get().getCurrUserId());
            examineBill.set("actvid", arrangeBill.getLong("actvid"));
            examineBill.set("instanceid", arrangeBill.getLong("instanceid"));
            // The handler is the only value that differs between records of one batch.
            examineBill.set("handler", userIdList.get(index));
            examineBill.set("createtime", date);
            examineBill.set("billstatus", "A");
            examineBill.set("auditstatus", "A");

            examineBill.set("applytype", arrangeBill.get("applytype"));
            examineBill.set("cerstand", arrangeBill.get("cerstand"));
            examineBill.set("cerlevel", arrangeBill.get("cerlevel"));

            // 将认证申请需评判的能力项复制到考核明细中
            DynamicObjectCollection examerEntry = examineBill.getDynamicObjectCollection("examentry");
            for (Map<String, Object> qualCap : abilityItems) {
                DynamicObject item = examerEntry.addNew();
                item.set("examabilityitem", qualCap.get("itemid"));
                item.set("goallevel", qualCap.get("itemgradeid"));
            }
            // Writes the filled detail collection back to the examentry field of the record.
            examineBill.set("examentry", examerEntry);
            examineList.add(examineBill);
        }
        return examineList;
    }

    public DynamicObject queryOneById(String selectProperties, Object pkId) {
        return EXAMINE_SERVICE.queryOneById(selectProperties, pkId);
    }

    public DynamicObject[] queryByApplyIds(String selectProperties, Long applyBillId) {
        return EXAMINE_SERVICE.queryByApplyIds(selectProperties, applyBillId);
    }

    public DynamicObject[] queryDataByApplyIds(String selectProperties, List<Long> applyBillId) {
        return EXAMINE_SERVICE.queryDataByApplyIds(selectProperties, applyBillId);
    }

    public Object updateOne(DynamicObject dynObj) {
        return EXAMINE_SERVICE.updateOne(dynObj);
    }
    public void updateDates(DynamicObject[] dynObjs) {
        EXAMINE_SERVICE.updateDatas(dynObjs);
    }

    public DynamicObject[] queryOriginalArrayForApply(String selectProperties, long applyId) {
        return EXAMINE_SERVICE.queryOriginalArrayForApply(selectProperties, applyId);
    }

    public void save(DynamicObjectCollection data) {
        EXAMINE_SERVICE.save(data);
    }

    public DynamicObject[] queryExamineEntryInfo(String selectProperties, Long arrangeId) {
        return EXAMINE_SERVICE.queryExamineEntryInfo(selectProperties, arrangeId);
    }

    /**
     * 更新考核单的考核人及认证组成员，并清空考核明细
     *
     * @param examineId 考核单ID号
     * @param handlerId 待更新的考核人
     * @param cerGroupEntryId 待更新的认证组成员id
     */
    public void updateExamineHandler(Long examineId, Long handlerId, Long cerGroupEntryId) {
        // Every field written below is in this selection, including the examentry collection that
        // is cleared.
        DynamicObject examineInfo = EXAMINE_SERVICE.queryOne(
            "id,billno,handler,cergroupentry,createtime,modifytime,dealduration,examentry", examineId);
        examineInfo.set("handler", handlerId);
        examineInfo.set("cergroupentry", cerGroupEntryId);
        // 重新设置创建时间及修改时间
        examineInfo.set("createtime", new Date());
       examineInfo.set("modifytime", new Date());
        // The handling duration restarts at 0, alongside the fresh creation and modification
        // timestamps.
        examineInfo.set("dealduration", 0);
        // 清空当前考核单的考核明细
        examineInfo.getDynamicObjectCollection("examentry").clear();
        // Nothing is stored until this single updateOne call, which writes the new handler, group
        // member, timestamps and emptied detail rows together.
        EXAMINE_SERVICE.updateOne(examineInfo);
    }

    /**
     * 清空考核单上的考核结果及考核意见
     *
     * @param examineId   考核单id
     */
    public void updateExamResultOpinion(Long examineId) {
        // Loads only the id and the two fields to blank, then writes both as empty strings in one
        // updateOne call.
        DynamicObject examineInfo = EXAMINE_SERVICE.queryOne("id,examineresult,examineopinion", examineId);
        examineInfo.set("examineresult", "");
        examineInfo.set("examineopinion", "");
        EXAMINE_SERVICE.updateOne(examineInfo);
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        // Values are read from the data entity held by the view's model.
        DynamicObject bill = view.getModel().getDataEntity();
        String billStatus = bill.getString("examinestatus");
        String headTipStatus = matchStatus(billStatus);
        customParams.put("statusTip", headTipStatus);
        // A blank status shows as "-"; otherwise the display name that the enum gives for the
        // stored value is used.
        customParams.put("status",
                HRStringUtils.isEmpty(billStatus) ? "-" : ExamineStatusEnum.getEnumNameByVal(billStatus));
        // 获取表单名称
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        // 判定人
        DynamicObject bosUser = bill.getDynamicObject("handler");
        Long applyId = bill.getLong("cerapply.id");
        // The arrangement service returns the judge's name and number for this application and the
        // bill's handler, with the "CM" code; constructName joins them, and a blank result shows
        // as "-".
        Map<String, String> judgeInfoMap = ARRANGE_SERVICE.getJudgeInfo(applyId, bosUser, "CM");

        String handlerName = judgeInfoMap.get("name");
        String handlerNum = judgeInfoMap.get("number");
        handlerName = CommonUtils.constructName(handlerName, handlerNum);
        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        // A missing handle time shows as "-" instead of null.
        customParams.put("handletime", bill.getDate("handletime") == null ? "-" : bill.getDate("handletime"));
        String terReason = bill.getString("cerapply.terreason");
        customParams.put("terminater", CommonUtils.constructName(bill.getString("cerapply.terminater.name"),
                bill.getString("cerapply.terminater.number")));
        customParams.put("terminatetime", bill.get("cerapply.terminatetime"));
        // 终止原因
        customParams.put("terreason", HRStringUtils.isEmpty(terReason) ? "-" : terReason);
        // These examiner labels are defaults; they are overwritten below while the record is still
        // not examined.
        customParams.put("personLabelTxt", ResManager.loadKDString("考核人：", "ExamineApplicationService_0", "tdc-caqm-business", new Object[0]));
        customParams.put("timeLabelTxt", ResManager.loadKDString("处理时间：", "ExamineApplicationService_1", "tdc-caqm-business", new Object[0]));
        // Tip code 10 means not yet examined, so the header shows who submitted the certification
        // application and when, replacing the examiner values set above. For example status
        // EXAMINE_NO gives tip 10 with the submitter's name and submit time, while EXAMINE_DONE
        // gives 30 and keeps the examiner and handletime.
        if ("10".equals(headTipStatus)) {
            customParams.put("personLabelTxt", ResManager.loadKDString("认证发起人：", "ExamineApplicationService_2", "tdc-caqm-business", new Object[0]));
            customParams.put("timeLabelTxt", ResManager.loadKDString("认证发起时间：", "ExamineApplicationService_3", "tdc-caqm-business", new Object[0]));
            customParams.put("handlername", CommonUtils.constructName(bill.getString("cerapply.submiter.name"),
                    bill.getString("cerapply.submiter.number")));
            customParams.put("handletime", bill.get("cerapply.submittime"));
        }

        return customParams;
    }
    @Override
    public String matchStatus(String billStatus) {
        String status = "";
        if (ExamineStatusEnum.EXAMINE_NO.getNumber().equals(billStatus)) {
            status = "10";
        }
        if (ExamineStatusEnum.EXAMINE_DONE.getNumber().equals(billStatus)) {
            status = "30";
        }

        if (ExamineStatusEnum.EXAMINE_TERMINATE.getNumber().equals(billStatus)) {
            status = "40";
        }
        return status;
    }

    @Override
    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        return EXAMINE_SERVICE.querySlaByBillno(selectProperties, billnos);
    }
}
