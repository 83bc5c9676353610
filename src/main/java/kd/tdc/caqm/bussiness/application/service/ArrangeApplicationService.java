/*
 * Manages examination arrangement bills for certification applications: most methods pass queries
 * and updates straight to ArrangeDomainService, while the rest hold the workflow logic. When the
 * workflow reaches the arrangement activity, trigerActv creates or resets the arrangement bill for
 * an application. In one transaction it saves that bill, advances the application's activity chain
 * and status, deletes examine and resolution bills from an earlier round and retracts their
 * messages, then notifies the handlers. On submission, cerArrangeSubmitDataDeal generates examine
 * and resolution bills and moves both bills to the evaluation or resolution stage. getPersonId
 * turns examiner rows into user ids, which sendArrangeMessage uses to notify examiners on a shared
 * cached thread pool.
 */
package kd.tdc.caqm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.actv.ActvUtils;
import kd.tdc.caqm.bussiness.actv.IAcivityInterface;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService;
import kd.tdc.caqm.bussiness.application.external.ExternalDataService;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.external.WorkFlowService;
import kd.tdc.caqm.bussiness.application.service.workBench.PremInfoInterface;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ArrangeResoContentEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineArrangeEnum;
import kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ExamineDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ResolutionDomainService;
import kd.tdc.caqm.bussiness.formservice.CaqmEntitySafeValue;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;
import kd.tdc.tdcs.bussiness.application.CertGroupApplicationService;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;

/**
 * 考核安排应用层服务
 *
 */
public class ArrangeApplicationService implements IHeadFormInterface, IAcivityInterface, PremInfoInterface, SlaInterface {
    private static final Log logger = LogFactory.getLog(ArrangeApplicationService.class);
    private static final ApplyDomainService APPLY_DOMAIN = DomainServiceFactory.getService(ApplyDomainService.class);
    private static final ArrangeDomainService ARRANGE_SERVICE = DomainServiceFactory.getService(ArrangeDomainService.class);
    private static final ExamineDomainService EXAMINE_SERVICE = DomainServiceFactory.getService(ExamineDomainService.class);
    private static final ResolutionDomainService RESO_SERVICE = DomainServiceFactory.getService(ResolutionDomainService.class);
    private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final WorkFlowService WORK_FLOW_SERVICE = ServiceFactory.getService(WorkFlowService.class);
    /**
     * Unlike the other service handles this one is an instance field, so each instance of this
     * service resolves its own HrpiService; only getPersonId uses it.
     */
    private final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);
    /**
     * Shared by every instance: sendArrangeMessage submits its notification loop here, so callers
     * return before any examiner message is sent.
     */
    private static final ThreadPool arrangeSendMessageInitThreadPool = ThreadPools.newCachedThreadPool("arrangeSendMessageInit", 2, 10);
    /**
     * Obtained through the tdcs module's factory without registration; queryCerGroupByNumber uses
     * it to read certification groups.
     */
    private static final CommOrgApplicationService commOrgApplicationService = (CommOrgApplicationService) kd.tdc.tdcs.bussiness.ServiceFactory.getServiceNoNeedRegister(CommOrgApplicationService.class);
    private static final CertGroupApplicationService certGroupApplicationService = (CertGroupApplicationService) kd.tdc.tdcs.bussiness.ServiceFactory.getServiceNoNeedRegister(CertGroupApplicationService.class);
    private static final ExamineApplicationService EXAMINE_APPSERVICE = ServiceFactory.getService(ExamineApplicationService.class);
    private static final ResoApplicationService RESO_APPSERVICE = ServiceFactory.getService(ResoApplicationService.class);
    private static final ApplyApplicationService APPLY_APPSERVICE = ServiceFactory.getService(ApplyApplicationService.class);

    /**
     * 根据考核安排ID获取考核安排信息
     *
     * @param billId           考核安排ID
     */
    public DynamicObject queryForArrange(String selectProperties, Long billId) {
        return ARRANGE_SERVICE.queryForArrange(selectProperties, billId);
    }

    /**
     * Delegates to ARRANGE_SERVICE.queryByIds with untyped ids, unlike queryArrByIds below, which
     * takes a collection of Long ids.
     */
    public DynamicObject[] queryApplyByIds(String selectProperties, List<Object> ids) {
        return ARRANGE_SERVICE.queryByIds(selectProperties, ids);
    }

    public DynamicObject[] queryArrByIds(String selectProperties, Collection<Long> ids) {
        return ARRANGE_SERVICE.queryArrByIds(selectProperties, ids);
    }

    public DynamicObject[] queryByApplyId(String selectProperties, List<Long> applyIds) {
        return ARRANGE_SERVICE.queryByApplyId(selectProperties, applyIds);
    }

    public List<Map<String, Object>> setExamineEntry(DynamicObject[] examineBills, DynamicObject cerGroup) {
        return ARRANGE_SERVICE.setExamineEntry(examineBills, cerGroup);
    }

    public Map<String, String> getJudgeInfo(Long cerApplyId, DynamicObject bosUserDym, String type) {
        return ARRANGE_SERVICE.getJudgeInfo(cerApplyId, bosUserDym, type);

    }

    public DynamicObject queryByApplyId(String selectProperties, long applyId) {
        return ARRANGE_SERVICE.queryByApplyId(selectProperties, applyId);
    }

    /**
     * Workflow entry for the arrangement activity. An empty handler list denies the message, and
     * so does any failure inside the transaction. A successful run neither acks nor denies it
     * here.
     */
    @Override
    public void trigerActv(Long applyId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker, String messageId) {
        // Returns before any query or write, so an activity with no approvers leaves the
        // application and arrangement untouched.
        if (CollectionUtils.isEmpty(handlers)) {
            logger.info("approverIds is empty, deny message {}");
            messageAcker.deny(messageId);
            return;
        }
        DynamicObject applyBill = APPLY_DOMAIN.queryById("id,billno,person,cerplan,org,actvchain,actvstatus,cerstand,cerlevel,applytype", applyId);
        // An application has at most one arrangement as queried here; when the flow comes back to
        // this activity, the existing bill is reused rather than duplicated.
        DynamicObject queryArrangeBill = ARRANGE_SERVICE.queryByApplyId("id,person,billno,billstatus,auditstatus,examinestatus,instanceid,cerstand,cerlevel,handler,sla,resocontent", applyId.longValue());
        DynamicObject arrangeBill;
        Date date = new Date();
        // A new bill copies bill number, person, plan, org and application type from the
        // application, and records the current user as both creator and handler.
        if (HRObjectUtils.isEmpty(queryArrangeBill)) {
            arrangeBill = ARRANGE_SERVICE.generateEmptyDynamicObject();
            arrangeBill.set("billno", applyBill.getString("billno"));
            arrangeBill.set("person", applyBill.get("person"));
            arrangeBill.set("cerapply", applyBill.getPkValue());
            arrangeBill.set("cerplan", applyBill.get("cerplan"));
            arrangeBill.set("org", applyBill.get("org"));
            arrangeBill.set("creator", RequestContext.get().getCurrUserId());
            arrangeBill.set("actvid", activityId);
            arrangeBill.set("handler", RequestContext.get().getCurrUserId());
            arrangeBill.set("createtime", date);
            arrangeBill.set("applytype", applyBill.get("applytype"));
            DynamicObjectCollection handlerCol = arrangeBill.getDynamicObjectCollection("arrangehandlers");
            // Clearing first guarantees the handler rows match exactly the handlers passed in,
            // e.g. handlers [11, 12] give two rows with fbasedataid 11 and 12.
            handlerCol.clear();
            for (Long handlerId : handlers) {
                DynamicObject item = handlerCol.addNew();
                item.set("fbasedataid", handlerId);
            }
            arrangeBill.set("arrangehandlers", handlerCol);
        } else {
            arrangeBill = queryArrangeBill;
        }
        // Both new and reused bills are reset to draft, unaudited, arrangement-started status with
        // the current workflow instance, so a returned bill starts the round again.
        arrangeBill.set("resocontent", ArrangeResoContentEnum.RESULT.getNumber());
        arrangeBill.set("billstatus", "A");
        arrangeBill.set("auditstatus", "A");
        arrangeBill.set("examinestatus", ExamineArrangeEnum.ARRANGE_START.getNumber());
        arrangeBill.set("instanceid", instanceId);
        //按认证申请单的工作流编号和版本获取考核安排的sla
        Map<String, String> numVersion = WORK_FLOW_SERVICE.getWorkFlowNumberAndVersion(String.valueOf(applyId), "caqm_cerapplybill");
        Integer sla = ACTV_SERVICE.getSlaByNumberAndVersion(numVersion, "caqm_examschedule");
        arrangeBill.set("sla", sla);
        arrangeBill.set("cerstand", applyBill.get("cerstand"));
        arrangeBill.set("cerlevel", applyBill.get("cerlevel"));
        String lastNode = ActvUtils.getLastNode(applyBill.getString("actvchain"));
        // isReject is true when the application's chain already ends with the arrangement node,
        // i.e. the flow re-entered this activity; the final notification is then skipped.
        boolean isReject = "caqm_examschedule".equals(lastNode);
        String actvChain = ActvUtils.addNode(applyBill.getString("actvchain"), "caqm_examschedule");
        applyBill.set("actvchain", actvChain);
        applyBill.set("actvstatus", ActvStatusEnum.EXAMINE_ARRANGE.getNumber());
        boolean isSuccess = true;

        //更新申请单的actvChain actvStatus
        final TXHandle txHandle = TX.required();
        try {
            logger.info("ArrangeApplicationService###trigerActv###arrangeBill:{}", arrangeBill);
            ARRANGE_SERVICE.updateData(arrangeBill);
            APPLY_DOMAIN.updateOne(applyBill);
            //删除该考核安排下已有的考评单和评定单
            long arrangeId = arrangeBill.getLong("id");
            DynamicObject[] examineBills = EXAMINE_SERVICE.queryByArrangeId("id,billno", arrangeId);
            DynamicObject resoBill = RESO_SERVICE.queryResoluteInfo("id,billno", arrangeId);
            // Deleted examine bills also lose their pending message-centre messages, found by
            // examine id under the caqm_cerexamine node, so examiners are not left with tasks for
            // bills that no longer exist.
            if (examineBills.length > 0) {
                EXAMINE_SERVICE.deleteExamineBills(examineBills);
                logger.info(MessageFormat.format("ArrangeApplicationService.trigerActv--deleteExamine--examineIds={0}",
                        Arrays.toString(Arrays.stream(examineBills).map(DataEntityBase::getPkValue).toArray())));
                List<Long> examineIds = Arrays.stream(examineBills).map(d -> d.getLong("id")).collect(Collectors.toList());
                //根据考评单id和现在的下节点标识caqm_cerexamine撤回消息中心消息
                List<Long> msgIds = MESSAGE_SERVICE.queryMessageId(examineIds, "caqm_cerexamine");
                msgIds.stream().forEach(id -> MESSAGE_SERVICE.retractMessage(id));
            }
            // Same cleanup for the single resolution bill, whose messages are found under the
            // caqm_cerresolution node.
            if (!HRObjectUtils.isEmpty(resoBill)) {
                RESO_SERVICE.deleteResoBill(resoBill);
                logger.info(MessageFormat.format("ArrangeApplicationService.trigerActv--deleteResolute--resoluteId={0}",
                        resoBill.getString("id")));
                List<Long> resoIds = Lists.newArrayList(resoBill.getLong("id"));
                //根据评定单id和现在的下节点标识caqm_cerresolution撤回消息中心消息
                List<Long> msgIds = MESSAGE_SERVICE.queryMessageId(resoIds, "caqm_cerresolution");
                msgIds.stream().forEach(id -> MESSAGE_SERVICE.retractMessage(id));
            }
        } catch (Exception exception) {
            logger.error(exception);
            txHandle.markRollback();
            messageAcker.deny(messageId);
            isSuccess = false;
        } finally {
            // The handle is closed on every path; without markRollback the transaction commits
            // here.
            txHandle.close();
        }

        // Handlers are notified only after a committed, first-time entry; a re-entry after a
        // return sends nothing.
        if (isSuccess && !isReject) {
            sendMess(arrangeBill, handlers);
        }
        logger.info(MessageFormat.format("ArrangeApplicationService.trigerActv--end--applyId={0},activityId={1}", applyId, activityId));
    }

    /**
     * Sends the caqm_examschedule template message, keyed by the arrangement id, to all given
     * handlers; a null bill is only logged.
     */
    public void sendMess(DynamicObject arrangeBill, List<Long> handlers) {
        if (arrangeBill == null) {
            logger.info("ArrangeApplicationService arrangeBill is null");
            return;
        }
        MESSAGE_SERVICE.sendTemplateMessage(arrangeBill.getLong("id"), handlers, "caqm_examschedule", "caqm_examschedule");
    }

    public void sendArrangeMessage(List<DynamicObject> arrayBillList) {
        // The loop runs later on the pool thread and iterates the caller's list then, so the list
        // should not be changed after this call returns.
        arrangeSendMessageInitThreadPool.execute(() -> {
            for (DynamicObject arrBill : arrayBillList) {
                Boolean needExamProcess = CaqmEntitySafeValue.getBoolean(arrBill, "judgeseval");
                // Bills that do not need judge evaluation have no examiners to notify and are
                // skipped.
                if (!needExamProcess) {
                    continue;
                }
                DynamicObjectCollection examerEntity = arrBill.getDynamicObjectCollection("examerentity");
                long arrBillId = arrBill.getLong("id");
                //获取人员id
                List<Long> userIdList = getPersonId(examerEntity);
                // One message per examiner, each carrying that examiner's own examine bill id. For
                // example, users [9, 12] produce two separate sends with single-element recipient
                // lists.
                for (Long userId : userIdList) {
                    List<Long> userIds = new ArrayList<>();
                    userIds.add(userId);
                    DynamicObject examineBill = EXAMINE_SERVICE.getExamineBillId("id", arrBillId, userId);
                    // When no examine bill exists yet for this arrangement and user, 0 is sent as
                    // the business id instead of failing.
                    long examineId = (examineBill == null) ? 0L : examineBill.getLong("id");
                    MESSAGE_SERVICE.sendTemplateMessage(examineId, userIds, "caqm_cerexamine", "caqm_arrtoexamine");
                }

            }
        });
    }

    /**
     * 获取人员id
     */
    public List<Long> getPersonId(DynamicObjectCollection examers) {
        // Each examiner row yields at most one user id, in row order; rows with no resolvable user
        // add nothing, so the result can be shorter than the rows, and duplicates are kept.
        // Sources are tried in the order: employee, then committee member, then the entry's own
        // user field. For example, rows [employee 5 mapping to user 9, committee member with user
        // 12, empty row] give [9, 12].
        List<Long> userIdList = new ArrayList<>(16);
        for (DynamicObject exam : examers) {
            long handlerId = 0L;
            Object examemployeeObj = exam.get("examemployee");

            // 如果有值
            if (examemployeeObj != null) {
                List<Long> examerList = new ArrayList<>();
                // examemployee may hold a loaded reference or a bare id, so the id is read from
                // the matching path.
                if (examemployeeObj instanceof DynamicObject) {
                    examerList.add(exam.getLong("examemployee.id"));
                } else {
                    examerList.add(exam.getLong("examemployee"));
                }
                Map<String, List<Long>> idMaps = new HashMap<>();
                idMaps.put("employee", examerList);
                logger.info("ArrangeApplicationService#getPersonId idMaps value is {}", examerList.toString());
                // The employee id is mapped to user ids through HrpiService; only the first user
                // is kept, and an empty result drops the row.
                examerList = HRPI_SERVICE.getUserIdByPersonInfo(idMaps);
                if (HRCollUtil.isNotEmpty(examerList)) {
                    //设置人员id
                    userIdList.add(examerList.get(0));
                }
                // A row with an employee never falls through to the committee or user-field
                // branches, even when the lookup found no user.
                continue;
            }
            //有认证委员直接拿到他的人员id
            if (exam.get("ctteeper") != null) {
                if (exam.get("ctteeper.bosuser") != null) {
                    handlerId = exam.getLong("ctteeper.bosuser.id");
                    userIdList.add(handlerId);
                    continue;
                }
                //认证委员未带出账号时，重新查询其账号
                Long ctteeperId = exam.getLong("ctteeper");

                // When the committee member's account is not loaded on the row, it is read by
                // member id; only the first match's user id is taken.
                DynamicObject[] commDy = ExternalDataService.query("id,person,person.person,bosuser", new QFilter[]{
                        new QFilter("id", "in", ctteeperId)});
                if (commDy != null && commDy.length > 0) {
                    userIdList.add(commDy[0].getLong("bosuser.id"));
                }
                continue;
            }

            // The nested user id is preferred; when it is absent, the field's own value is used,
            // and a row where both are empty is skipped.
            if (exam.get("entityexamerbosuser.id") == null && exam.getLong("entityexamerbosuser.id") == 0L) {
                if (exam.get("entityexamerbosuser") == null && exam.getLong("entityexamerbosuser") == 0L) {
                    continue;
                }
                handlerId = exam.getLong("entityexamerbosuser");
                userIdList.add(handlerId);
                continue;
            }
            handlerId = exam.getLong("entityexamerbosuser.id");
            userIdList.add(handlerId);
        }
        return userIdList;
    }

    public void resendArrangeMessage(long examineId, long userId) {
        // Re-sends the examiner notification to a single user for one examine bill, using the same
        // template pair as sendArrangeMessage.
        MESSAGE_SERVICE.sendTemplateMessage(Long.valueOf(examineId), Long.valueOf(userId), "caqm_cerexamine", "caqm_arrtoexamine");
    }

    public void updateDate(DynamicObject bill) {
        ARRANGE_SERVICE.updateData(bill);
    }

    public void updateDates(DynamicObject[] bills) {
        ARRANGE_SERVICE.updateDates(bills);
    }

    /**
     * 设置考核安排相关信息
     */
    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        // Fills the form header from the arrangement and its linked application, using "-" for
        // missing values. The cerapply reference must be loaded, because its fields are read
        // without a null check.
        DynamicObject bill = view.getModel().getDataEntity();
        String billStatus = bill.getString("examinestatus");
        // The status tip code drives the header style and the label switch at the end of this
        // method.
        String headTipStatus = matchStatus(billStatus);

        customParams.put("statusTip", headTipStatus);

        customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : ExamineArrangeEnum.getEnumNameByVal(billStatus));
        customParams.put("billtypename", CommUtils.getBillName(billPageId));

        String handlerName = bill.getString("handler.name");
        String handlerNum = bill.getString("handler.number");
        handlerName = CommonUtils.constructName(handlerName, handlerNum);
        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        customParams.put("handletime", (bill.getDate("handletime") == null) ? "-" : bill.getDate("handletime"));
        //获取认证申请单相关信息
        DynamicObject cerApplyInfo = bill.getDynamicObject("cerapply");
        String terReason = cerApplyInfo.getString("terreason");
        customParams.put("terreason", HRStringUtils.isEmpty(terReason) ? "-" : terReason);
        customParams.put("personLabelTxt", ResManager.loadKDString("考核安排人：", "ArrangeApplicationService_0", "tdc-caqm-business", new Object[0]));
        customParams.put("timeLabelTxt", ResManager.loadKDString("处理时间：", "ArrangeApplicationService_1", "tdc-caqm-business", new Object[0]));

        String modifierName = cerApplyInfo.getString("modifier.name");
        String modifierNum = cerApplyInfo.getString("modifier.number");
        modifierName = CommonUtils.constructName(modifierName,modifierNum);

        Date date = cerApplyInfo.getDate("modifytime");
        //认证申请单修改表单头信息
        customParams.put("modifier", HRStringUtils.isEmpty(modifierName) ? "-" : modifierName);
        customParams.put("modifytime", HRObjectUtils.isEmpty(date) ? "-" : date);

        customParams.put("terminater",
                CommonUtils.constructName(cerApplyInfo.getString("terminater.name"),cerApplyInfo.getString("terminater.number")));
        customParams.put("terminatetime", cerApplyInfo.get("terminatetime"));

        // While the arrangement has just started ("10"), nobody has handled it yet, so the header
        // shows the application's submitter and submit time instead of the handler.
        if("10".equals(headTipStatus)){
            customParams.put("personLabelTxt", ResManager.loadKDString("认证发起人：", "ArrangeApplicationService_2", "tdc-caqm-business", new Object[0]));
            customParams.put("timeLabelTxt", ResManager.loadKDString("认证发起时间：", "ArrangeApplicationService_3", "tdc-caqm-business", new Object[0]));
            customParams.put("handlername", CommonUtils.constructName(cerApplyInfo.getString("submiter.name"),cerApplyInfo.getString("submiter.number")));
            customParams.put("handletime", bill.get("cerapply.submittime"));
        }

        return customParams;
    }

    @Override
    public String matchStatus(String billStatus) {
        // Maps examinestatus to a header code: started is 10, checking or decision is 20, complete
        // is 30, terminated is 40, and any other value, including null, gives an empty string.
        String status = "";
        //设置表单标签头
        if (ExamineArrangeEnum.ARRANGE_START.getNumber().equals(billStatus)) {
            status = "10";
        }
        if (ExamineArrangeEnum.ARRANGE_CHECKING.getNumber().equals(billStatus)
                || ExamineArrangeEnum.ARRANGE_DECISION.getNumber().equals(billStatus)) {
            status = "20";
        }
        if (ExamineArrangeEnum.ARRANGE_COMPLETE.getNumber().equals(billStatus)) {
            status = "30";
        }
        if (ExamineArrangeEnum.ARRANGE_TERMINATE.getNumber().equals(billStatus)) {
            status = "40";
        }
        return status;
    }

    @Override
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        return ARRANGE_SERVICE.queryByPermInfo(selectProperties, infoBo);
    }

    @Override
    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        return ARRANGE_SERVICE.querySlaByBillno(selectProperties, billnos);
    }

    public void updateExamerNumByPersonId(String number, Long personId) {
        ARRANGE_SERVICE.updateExamerNumByPersonId(number, personId);
    }

    public void updateExamerNameByPersonId(String beforeName, String afterName, Long personId) {
        ARRANGE_SERVICE.updateExamerNameByPersonId(beforeName, afterName, personId);
    }

    public void updateResoerNameByPersonId(String afterName, Long personId) {
        ARRANGE_SERVICE.updateResoerNameByPersonId(afterName, personId);
    }

    /**
     * 查询待开始的考核安排
     */
    public DynamicObject[] queryWaitStartArrangeBill(String selectProperties) {
        // Delegates to the domain service, which decides what counts as waiting to start; only the
        // selected properties are loaded.
        return ARRANGE_SERVICE.queryWaitStartArrangeBill(selectProperties);
    }

    public DynamicObject[] queryCerGroupByNumber(Collection certGroupNumbers) {
        // Only groups whose number is in the given collection, whose status is C and whose enable
        // flag is 1 are returned, with their member entry fields.
        QFilter numberFilter = new QFilter("number", "in", certGroupNumbers);
        QFilter statusFilter = new QFilter("status", "in", "C");
        QFilter enableFilter = new QFilter("enable", "in", "1");
        return commOrgApplicationService.queryCerGroupByAnyFilter("id,number,certcentry,certcentry.membername,certcentry.membernumber," +
                "certcentry.userstatus,certcentry.isemp,certcentry.boentryid", Lists.newArrayList(numberFilter, statusFilter, enableFilter));
    }

    public DynamicObject[] queryByUniqueKey(String selectProperties, long id, List<String> uniqueKeys) {
        return ARRANGE_SERVICE.queryByUniqueKey(selectProperties, id, uniqueKeys);
    }

    public void cerArrangeSubmitDataDeal(DynamicObject[] dataEntities) {
        // One timestamp is shared by all bills processed in this call. The arrangement fields set
        // below are only changed on the passed entities; nothing here saves them, so the caller
        // must persist them.
        Date date = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            boolean judgesEval = CaqmEntitySafeValue.getBoolean(dataEntity, "judgeseval");
            // With judge evaluation, examine bills are generated for the examiner user ids
            // resolved by getPersonId and saved before the stage moves on.
            if (judgesEval) {
                //保存已填好的考评单
                DynamicObjectCollection examers = dataEntity.getDynamicObjectCollection("examerentity");
                DynamicObjectCollection examInfo = EXAMINE_APPSERVICE.generateDy(dataEntity, getPersonId(examers));
                EXAMINE_APPSERVICE.save(examInfo);
            }
            //生成评定单
            long resoerId = RESO_APPSERVICE.getUserId(dataEntity, "bos_resoer");
            // A resolution bill is generated for the user read from bos_resoer whether or not
            // evaluation is needed; a null result is simply not saved.
            DynamicObject resoInfo = RESO_APPSERVICE.generateDy(resoerId, dataEntity);
            if (resoInfo != null) {
                RESO_APPSERVICE.saveOne(resoInfo);
            }
            //更新认证申请单的逾期标识
            APPLY_APPSERVICE.updateIsOverDue(dataEntity.getLong("cerapply.id"));
            // With evaluation the arrangement enters checking; without it, it goes straight to
            // decision. The application's activity status below mirrors the same choice.
            String examineStatus = judgesEval ? ExamineArrangeEnum.ARRANGE_CHECKING.getNumber() : ExamineArrangeEnum.ARRANGE_DECISION.getNumber();
            dataEntity.set("examinestatus", examineStatus);
            dataEntity.set("handler", RequestContext.get().getCurrUserId());
            dataEntity.set("handletime", date);
            dataEntity.set("billstatus", "C");
            //更新认证申请单的活动状态
            long applyId = dataEntity.getLong("cerapply.id");
            DynamicObject applyBill = APPLY_APPSERVICE.queryApplyById("id,actvstatus", applyId);
            // A missing application is skipped silently; the arrangement fields above are still
            // set.
            if (!Objects.isNull(applyBill)) {
                String actvStatus = judgesEval ? ActvStatusEnum.EXAMINE_EVALUATION.getNumber() : ActvStatusEnum.EXAMINE_RESOLUTION.getNumber();
                applyBill.set("actvstatus", actvStatus);
                APPLY_APPSERVICE.updateOne(applyBill);
            }
        }
        logger.info(MessageFormat.format("ArrangeStartOp bill[{0}] is update success", Arrays.toString(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray())));
    }

    public List<Long> batchSendMsgToExamer(Collection<Long> arrangeIdList) {
        // Queries each arrangement separately. Bills needing evaluation are handed to
        // sendArrangeMessage, which runs asynchronously. For bills without evaluation, the ids of
        // their applications are returned. For example, ids [1, 2] where only 2 lacks evaluation
        // and links application 77 queue messages for 1 and return [77].
        List<Long> noExamProcessApplyIdList = new ArrayList<>(8);
        arrangeIdList.forEach(id -> {
            DynamicObject[] arrangeObjs = queryArrByIds("id,cerapply,cerapply.id,billno,cerplan,org,actvid,instanceid,applytype,cerstand,cerlevel,empresoer," +
                            "cttresoer,createtime,examinestatus,handler,handletime,billstatus,examer,cergroup,resoer,person,examerentity,examerentity.ctteeper," +
                            "examerentity.examperson,examerentity.examemployee,examerentity.examername,examerentity.examernum,examerentity.cergroupviewid," +
                            "examerentity.isemp,examerentity.entityexamerbosuser,cttresoer,resoertxt,examertxt,reviewform,reviewbegintime,reviewduration,reviewlocation," +
                            "bos_resoer,examerentity.isemp,cttresoer,resoertxt,examertxt,judgeseval,resocontent",
                    Lists.newArrayList(id));
            // getBoolean is read directly here, while sendArrangeMessage re-checks the same flag
            // through CaqmEntitySafeValue.
            List<DynamicObject> needExamObjList = Arrays.stream(arrangeObjs).filter(d -> d.getBoolean("judgeseval")).collect(Collectors.toList());
            if (HRCollUtil.isNotEmpty(needExamObjList)) {
                sendArrangeMessage(needExamObjList);
            }
            noExamProcessApplyIdList.addAll(Arrays.stream(arrangeObjs).filter(d -> !d.getBoolean("judgeseval")).map(d -> d.getLong("cerapply.id")).collect(Collectors.toList()));
        });
        return noExamProcessApplyIdList;
    }

    public Boolean queryJudgesevalByApplyId(Long applyId) {
        // Returns false when the application has no arrangement; otherwise returns the
        // arrangement's evaluation flag.
        DynamicObject arrangeObj = ARRANGE_SERVICE.queryByApplyId("id,judgeseval",applyId.longValue());
        if(HRObjectUtils.isEmpty(arrangeObj)){
            return false;
        }
        return CaqmEntitySafeValue.getBoolean(arrangeObj, "judgeseval");
    }
}
