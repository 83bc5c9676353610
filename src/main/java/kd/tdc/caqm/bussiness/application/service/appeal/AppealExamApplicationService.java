/*
 * Creates and maintains appeal examination bills. triger builds one bill for each examiner row of
 * an appeal arrangement and resolves the handler user from whichever examiner field is filled. It
 * copies the arrangement's data and process ids into the bill, seeds the entry rows from that
 * handler's earlier examination through loadAbilityData, and saves all bills in one batch. Because
 * each bill takes the arrangement's bill number, sendTemplatemessage can then notify every handler
 * by that number. updateExamineHandler reassigns one bill and resets it. The header methods turn
 * appealexamstatus into a label and a color code.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.service.ExamineApplicationService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealExamStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealExamDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @description: 申诉考核应用服务
 */
public class AppealExamApplicationService implements IHeadFormInterface {

    private static final Log logger = LogFactory.getLog(AppealExamApplicationService.class);

    private final static AppealExamDomainService APPEALEXAM_SERVICE = DomainServiceFactory.getService(AppealExamDomainService.class);
    /**
     * Unlike the static services, this field and EXAM_SERVICE are fetched again for each instance.
     */
    private final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);


    private final static MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);

    private final ExamineApplicationService EXAM_SERVICE = ServiceFactory.getService(ExamineApplicationService.class);

    public void updateExamineHandler(Long examineId,Long handlerId){
        // Reassigning a bill resets it for the new handler. Result, opinion and entry rows are
        // cleared, creation time restarts now, and duration returns to 0.
        DynamicObject examineInfo = APPEALEXAM_SERVICE.queryOneById("id,billno,handler,dealduration,createtime,appealexamresult,appealexamopinion,appealexamentry,appealexamentry.examratingresult", examineId);
        examineInfo.set("handler", handlerId);
        examineInfo.set("createtime",new Date());
        examineInfo.set("dealduration",0);
        examineInfo.set("appealexamresult","");
        examineInfo.set("appealexamopinion","");
        DynamicObjectCollection examColl = examineInfo.getDynamicObjectCollection("appealexamentry");
        // The entry rows are emptied in place on the loaded collection, so the save removes them.
        examColl.clear();
        APPEALEXAM_SERVICE.updateOne(examineInfo);
    }

    public DynamicObject queryOneById(String properties, Object pk) {
        return APPEALEXAM_SERVICE.queryOneById(properties, pk);
    }

    public DynamicObject[] queryExamineByArrId(String selectProperties, Long arrangeId){
        return APPEALEXAM_SERVICE.queryExamineByArrId(selectProperties, arrangeId);
    }

    public DynamicObject[] queryFromBillNoByFilter(String selectProperties, String billNo) {
        return APPEALEXAM_SERVICE.queryFromBillNoByFilter(selectProperties, billNo);
    }

    public DynamicObject[] queryByAppealId(String selectProperties, long appealBillId) {
        return APPEALEXAM_SERVICE.queryByAppealId(selectProperties, appealBillId);
    }

    /**
     * 生成申诉考核单
     *
     * @param arrBill
     * @param examers
     */
    public void triger(DynamicObject arrBill, DynamicObjectCollection examers) {
        // A missing arrangement or an empty examiner list is logged, and the method returns
        // without creating or saving anything.
        if (arrBill == null) {
            logger.error("AppealExamApplicationService == appealbill is null");
            return;
        }
        if (CollectionUtils.isEmpty(examers)) {
            logger.error("AppealExamApplicationService == examers is empty");
            return;
        }
        List<DynamicObject> dynamicObjectsList = new ArrayList<>(24);
        // All bills in one batch share this creation timestamp.
        final Date date = new Date();

        for (int index = 0; index < examers.size(); index++) {
            DynamicObject dynamicObject = APPEALEXAM_SERVICE.generateEmptyDynamicObject();
            //必须填，处理人或者考核人
            long handlerId = 0L;
            if (examers.get(index).get("examemployee") != null){
                List<Long> examerList = new ArrayList<>();
                long examemployeeId;
                // examemployee may hold a loaded reference or a bare id, and both forms are read
                // as a long id.
                if (examers.get(index).get("examemployee") instanceof DynamicObject){
                    examemployeeId = examers.get(index).getLong("examemployee.id");
                }else {
                    examemployeeId = examers.get(index).getLong("examemployee");
                }
                examerList.add(examemployeeId);
                Map<String, List<Long>> idMaps = new HashMap<>();
                idMaps.put("employee", examerList);
                // Converts the person id to a platform user id, and the first returned id becomes
                // the handler. A person without a user gets no bill.
                examerList = HRPI_SERVICE.getUserIdByPersonInfo(idMaps);
                if (CollectionUtils.isEmpty(examerList)) {
                    continue;
                }
                handlerId = examerList.get(0);
            }else if (examers.get(index).get("ctteeper") != null && examers.get(index).get("ctteeper.bosuser") != null){
                handlerId = examers.get(index).getLong("ctteeper.bosuser.id");
            }else if (examers.get(index).get("entityexamerbosuser.id") == null && examers.get(index).getLong("entityexamerbosuser.id") == 0L){
                if (examers.get(index).get("entityexamerbosuser") == null && examers.get(index).getLong("entityexamerbosuser") == 0L){
                    continue;
                }else {
                    handlerId = examers.get(index).getLong("entityexamerbosuser");
                }
            }else {
                // Reached when entityexamerbosuser resolves to a reference with an id.
                handlerId = examers.get(index).getLong("entityexamerbosuser.id");
            }
            //处理人
            dynamicObject.set("handler", handlerId);
            //申诉单数据
            dynamicObject.set("billno", arrBill.getString("billno"));
            dynamicObject.set("person", arrBill.get("person"));
            dynamicObject.set("org", arrBill.get("org"));
            dynamicObject.set("cerapply", arrBill.get("cerapply"));
            // Links the new bill back to the arrangement by its primary key.
            dynamicObject.set("cerappealarr", arrBill.getPkValue());
            dynamicObject.set("cerappeal", arrBill.get("cerappeal"));
            dynamicObject.set("cerstand", arrBill.get("cerstand"));
            dynamicObject.set("cerlevel", arrBill.get("cerlevel"));
            //状态
            dynamicObject.set("billstatus", "A");
            dynamicObject.set("auditstatus", "A");
            // Each bill starts in the not-yet-examined state, which matchStatus shows as "10".
            dynamicObject.set("appealexamstatus", AppealExamStatusEnum.EXAMINE_NO.getNumber());
            //创建人，创建时间
            dynamicObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicObject.set("createtime", date);
            //流程
            dynamicObject.set("actvid", arrBill.get("actvid"));
            dynamicObject.set("instanceid", arrBill.get("instanceid"));
            //分录id
            dynamicObject.set("examentryid", examers.get(index).getPkValue());
            //申诉考核项
            loadAbilityData(dynamicObject, arrBill, handlerId);
            dynamicObjectsList.add(dynamicObject);
        }
        // A single batch save after the loop. If every row was skipped, an empty array is passed.
        APPEALEXAM_SERVICE.updateDates(dynamicObjectsList.toArray(new DynamicObject[0]));
    }

    /**
     * 发送消息通知
     * @param billNo
     */
    public void sendTemplatemessage(String billNo) {
        // Finds every examination bill carrying this bill number and sends one template message
        // per bill to that bill's handler.
        DynamicObject[] examObjs = APPEALEXAM_SERVICE.queryFromBillNoByFilter("id,handler", billNo);
        for (DynamicObject examobj : examObjs) {
            MESSAGE_SERVICE.sendTemplateMessage(examobj.getLong("id"), examobj.getLong("handler.id"), "caqm_appealexambill","caqm_appealexam");
        }
    }


    /**
     * 加载申诉考核项数据
     *
     * @param dynamicObject
     * @param arrBill
     * @param handlerId
     */
    private void loadAbilityData(DynamicObject dynamicObject, DynamicObject arrBill, long handlerId) {
        // Loads all examination bills of the arrangement's application and keeps those whose
        // handler equals the new bill's handler.
        DynamicObject[] examines = EXAM_SERVICE.queryByApplyIds("id,examentry,examentry.goallevel,examentry.examabilityitem,examentry.examratingresult,handler.id", arrBill.getLong("cerapply.id"));
        List<DynamicObject> examList = Arrays.stream(examines).filter(exam -> exam.getLong("handler.id") == handlerId).collect(Collectors.toList());
        // Only the first matching bill's rows are copied. With no match, the appeal bill gets no
        // examination items.
        if (!CollectionUtils.isEmpty(examList)) {
            DynamicObjectCollection appealExamEntry = dynamicObject.getDynamicObjectCollection("appealexamentry");
            DynamicObjectCollection examColl = examList.get(0).getDynamicObjectCollection("examentry");
            examColl.stream().forEach(dynamicObject1 -> {
                DynamicObject item = appealExamEntry.addNew();
                // The earlier rating is kept as the historical result, while the item and its goal
                // level are carried over unchanged.
                item.set("hisratingresult", dynamicObject1.get("examratingresult"));
                item.set("examabilityitem", dynamicObject1.get("examabilityitem"));
                item.set("goallevel",dynamicObject1.get("goallevel"));
            });
            dynamicObject.set("appealexamentry", appealExamEntry);
        }

    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        //获取申诉考核单头状态
        DynamicObject bill = view.getModel().getDataEntity();
        // Same header pattern as the other appeal bills: the label and color are derived from
        // appealexamstatus alone.
        String billStatus = bill.getString("appealexamstatus");
        String headTipStatus = matchStatus(billStatus);
        customParams.put("statusTip", headTipStatus);
        customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : AppealExamStatusEnum.getEnumNameByVal(billStatus));
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        return customParams;
    }

    @Override
    public String matchStatus(String billStatus) {
        // Not-examined maps to 10, done to 30 and terminated to 40. Any other or empty status
        // returns "".
        String status = "";
        if (AppealExamStatusEnum.EXAMINE_NO.getNumber().equals(billStatus)) {
            status = "10";
        }
        if (AppealExamStatusEnum.EXAMINE_DONE.getNumber().equals(billStatus)) {
            status = "30";
        }
        if (AppealExamStatusEnum.EXAMINE_TERMINATE.getNumber().equals(billStatus)) {
            status = "40";
        }
        return status;
    }

    public DynamicObject[] queryByCerApplyIds(String selectProperties, List<Long> applyIds) {
        // Selects the appeal examination bills whose application is in the given id list.
        QFilter[] filters = {
                new QFilter("cerapply", "in", applyIds)
        };
        DynamicObject[] appealExamBills = APPEALEXAM_SERVICE.queryByFilters(selectProperties, filters);
        return appealExamBills;
    }

    public void updateData(DynamicObject[] appExamBills) {
        // Saves the given bills as one batch through the domain service.
        APPEALEXAM_SERVICE.updateDates(appExamBills);
    }
}
