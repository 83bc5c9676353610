/*
 * Creates, updates and queries resolution bills tied to certification apply bills, and fills the
 * header data for their form. generateDy copies an arrange bill into a new, unsaved resolution
 * bill. It adds evaluation-item entries only when the arrange bill's resolution content is the
 * standard result. trigerReso later reloads that bill by apply id, marks it pending, writes the
 * pass rate and review count, saves it, assigns the workflow task to the handler and sends the
 * handler a message on a shared pool. getUserId resolves a user id from the employee, contract and
 * caller-given fields in turn; matchStatus maps the status for the header.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService;
import kd.tdc.caqm.bussiness.application.external.ExternalDataService;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ArrangeResoContentEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineResultEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ResolutionStatusEnum;
import kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ResolutionDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @desc 决议服务层
 */
public class ResoApplicationService implements IHeadFormInterface,SlaInterface {

    /**
     * Shared by all instances; most query, save and delete methods here pass straight through to
     * it.
     */
    private static final ResolutionDomainService RESO_DOMAIN
            = DomainServiceFactory.getService(ResolutionDomainService.class);



    private static final MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);

    private static final ActvGenerateExtService ACTV_SERVICE
            = ServiceFactory.getService(ActvGenerateExtService.class);

    /**
     * Shared pool that runs the handler message sends, so trigerReso does not wait for the send to
     * finish.
     */
    private static final ThreadPool resoSendMessageInitThreadPool = ThreadPools.newCachedThreadPool(
            "resoSendMessageInit", 2,10);

    /**
     * Unlike the other services, this one is held per instance.
     */
    private final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);

    private static final ArrangeDomainService ARRANGE_SERVICE =
            DomainServiceFactory.getService(ArrangeDomainService.class);

    private static final ApplyDomainService APPLY_DOMAIN
            = DomainServiceFactory.getService(ApplyDomainService.class);

    // 新增时 根据安排生成数据
    public DynamicObject generateDy(long resoerId, DynamicObject arrangeBill) {
        // 安排未设置决议人 不生成决议单据
        if (resoerId == 0) {
            // A zero handler id means the arrangement has no resolver, so no bill is built and
            // callers must handle null.
            return null;
        }
        // The bill is only built in memory here; the caller has to save it.
        DynamicObject resoBill = RESO_DOMAIN.generateEmptyDynamicObject();
        // billno
        // 决议单据号与安排单据号保持一致
        resoBill.set("billno", arrangeBill.getString("billno"));

        resoBill.set("examschedule", arrangeBill.getLong("id"));

        // 人员
        resoBill.set("person", arrangeBill.get("person"));
        // 认证申请单
        resoBill.set("cerapply", arrangeBill.get("cerapply"));
        // 认证计划
        resoBill.set("cerplan", arrangeBill.get("cerplan"));
        // 所在单位
        resoBill.set("org", arrangeBill.get("org"));
        // 决议状态
        resoBill.set("resostatus", "");
        // 创建人
        resoBill.set("creator", RequestContext.get().getCurrUserId() == 0 ?
                1 : RequestContext.get().getCurrUserId());
        // 创建时间
        resoBill.set("createtime", arrangeBill.getDate("createtime"));
        // 决议处理人
        resoBill.set("handler", resoerId);
        // 当前环节id
        resoBill.set("actvid", arrangeBill.get("actvid"));
        // 流程实例id
        resoBill.set("instanceid", arrangeBill.get("instanceid"));
        // 单据状态
        resoBill.set("billstatus", "A");
        // 审核状态
        resoBill.set("auditstatus", "A");
        // 申请类型 - 与认证申请单保持一致
        resoBill.set("applytype", arrangeBill.get("applytype"));
        // 认证标准-与认证申请单保持一致
        resoBill.set("cerstand", arrangeBill.get("cerstand"));
        // 证书等级-与认证申请单保持一致
        resoBill.set("cerlevel", arrangeBill.get("cerlevel"));

        // 只有当 安排的决议内容为标准结果时 生成评审项决议分录
        String resoContent = arrangeBill.getString("resocontent");
        // Other content types leave itemresoentry empty, which later makes
        // getResoDetailLabelVisible return false for this bill.
        if (ArrangeResoContentEnum.STAND_RESULT.getNumber().equals(resoContent)) {
            DynamicObjectCollection itemResoEntry = resoBill.getDynamicObjectCollection("itemresoentry");
            // One entry is added per returned map, using its "itemid"; an empty list adds no
            // entries.
            List<Map<String, Object>> abilityItems =
                    APPLY_DOMAIN.getNeedJudgesEvalItems(arrangeBill.getLong("cerapply.id"));
            for (Map<String, Object> qualCap : abilityItems) {
                DynamicObject item = itemResoEntry.addNew();
                item.set("resoitem", qualCap.get("itemid"));
            }
        }
        return resoBill;
    }

    // 触发决议
    public void trigerReso(DynamicObject[] examineBills, long applyId) {// 回写决议单据状态为待决议 评审次数 通过率
        // 通过认证申请单查找决议单据
        DynamicObject resoBill = RESO_DOMAIN.queryByApplyIds("id,resostatus," +
                "examinenum,passrate,examinenum,createtime,modifytime,creator,handler,instanceid", applyId);
        // With no resolution bill for this apply, nothing is updated, no task is assigned and no
        // message is sent.
        if (HRObjectUtils.isEmpty(resoBill)) {
            return;
        }
        // 修改决议单据状态
        resoBill.set("resostatus", ResolutionStatusEnum.RESOLUTION_NO.getNumber());
        // 修改申请时间 创建人
        resoBill.set("modifytime", new Date());
        // Overwrites creator with the current user id, without the fallback to 1 used in
        // generateDy.
        resoBill.set("creator", RequestContext.get().getCurrUserId());

        // 若没有判定机构评审 则评审次数和通过率不回写
        ArrangeApplicationService arrAppService = new ArrangeApplicationService();
        Boolean hasBodyJudge = arrAppService.queryJudgesevalByApplyId(applyId);

        // When there is no judging-body review or no examine bills, passrate and examinenum keep
        // their stored values; the emptiness check also keeps the divisor below from being zero.
        if (hasBodyJudge && !HRArrayUtils.isEmpty(examineBills)) {
            // 计算评审通过率
            long pass = Arrays.stream(examineBills).filter(
                    examineBill -> ExamineResultEnum.PASS.getNumber().equals(examineBill.getString("examineresult"))).count();
            BigDecimal b1 = new BigDecimal(pass);
            // The rate is rounded HALF_UP to 3 places, then scaled to a percentage: 2 passes out
            // of 3 give 0.667, then 66.700, then 66.7, stored as "66.7%". setScale(1) needs no
            // rounding mode because the product always ends in two zeros.
            BigDecimal divide = b1.divide(new BigDecimal(examineBills.length), 3, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100)).setScale(1);
            // 修改通过率
            resoBill.set("passrate", divide.toString() + "%");
            // 评审次数 以总评审结果数
            resoBill.set("examinenum", examineBills.length);
        }

        // 更新决议信息
        RESO_DOMAIN.updateOne(resoBill);

        // 将任务分配给决议处理人
        List<Long> handlerIdList = new ArrayList<>();
        // handler and instanceid were in the select list of the query above, so both are read from
        // the reloaded bill.
        handlerIdList.add(resoBill.getLong("handler.id"));
        ACTV_SERVICE.assignTask(resoBill.getLong("instanceid"), handlerIdList);

        // 给决议处理人发消息
        sendResoluteMessage(resoBill);
    }

    /**
     * @desc 通过认证申请单查找决议单据
     * @param selectProperties 查询字段
     * @param applyBillId 认证申请单id
     * @return 决议单据动态对象
     */
    public DynamicObject queryByApplyIds(String selectProperties,Long applyBillId) {
        return RESO_DOMAIN.queryByApplyIds(selectProperties, applyBillId);
    }

    /**
     * @desc 通过认证申请单id集合查找决议单据
     * @param selectProperties 查询字段
     * @param applyBillId 认证申请单id集合
     * @return 决议单据集合
     */
    public DynamicObject[] queryDataByApplyIds(String selectProperties,List<Long> applyBillId) {
        return RESO_DOMAIN.queryDataByApplyIds(selectProperties, applyBillId);
    }

    /**
     * @desc 给决议处理人 发送待决议消息
     * @param resoBill 决议单据
     */
    private static void sendResoluteMessage(DynamicObject resoBill) {
        // Runs on the shared pool, and reads the handler and id from the bill passed in.
        resoSendMessageInitThreadPool.execute(() -> {
            DynamicObject handler = resoBill.getDynamicObject("handler");
            long resoBillId = resoBill.getLong("id");
            // A bill with no handler gets no message.
            if (HRObjectUtils.isEmpty(handler)) {
                return;
            }
            List<Long> userIds = new ArrayList<>();
            userIds.add(handler.getLong("id"));
            // Sends one template message for this bill id to the handler's user id.
            MESSAGE_SERVICE.sendTemplateMessage(resoBillId, userIds,
                    "caqm_cerresolution", "caqm_reso");
        });
    }

    /**
     * @desc 获取决议单据
     * @param selectProperties 查询字段
     * @param applyId 认证申请单id
     * @return 决议单据集合
     */
    public DynamicObject[] queryDatasByBillNo(String selectProperties, long applyId) {
        return RESO_DOMAIN.queryDatasByBillNo(selectProperties, applyId);
    }

    /**
     * @desc 通过单据主键获取决议单据
     * @param selectProperties 查询字段
     * @param pk 决议id
     * @return 决议单据动态对象
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return RESO_DOMAIN.queryOne(selectProperties, pk);
    }

    /**
     * @desc 批量更新决议单据
     * @param dynObjs 决议单据集合
     */
    public void updateDates(DynamicObject[] dynObjs) {
        RESO_DOMAIN.updateDatas(dynObjs);
    }

    /**
     * @desc 保存一条决议单据
     * @param data 决议单据动态对象
     */
    public void saveOne(DynamicObject data) {
        RESO_DOMAIN.saveOne(data);
    }

    /**
     * @desc 根据安排主单id 查询决议信息
     * @param selectProperties 查询字段
     * @param arrangeId 安排主单id
     * @return 决议单据动态对象
     */
    public DynamicObject queryResoluteInfo(String selectProperties, Long arrangeId) {
        return RESO_DOMAIN.queryResoluteInfo(selectProperties, arrangeId);
    }

    /**
     * @desc 获取功能人员账号信息
     *
     * @param dataEntity 动态对象
     * @param bosKey boskey
     * @return long
     */
    public long getUserId(DynamicObject dataEntity, String bosKey) {
        // 先判断人员信息再判断合同人员信息，最后再判断bos人员信息
        Object emprsoerObj = dataEntity.get("empresoer");
        // Checks in a fixed order: the employee field first, then the contract field, then the
        // field named by bosKey; the first one that resolves wins.
        if (emprsoerObj != null) {
            List<Long> examerList = new ArrayList<>();
            // Accepts the employee as an object, a Long or a numeric string; any other type leaves
            // the list empty for the lookup.
            if(emprsoerObj instanceof DynamicObject){
                DynamicObject obj = (DynamicObject)emprsoerObj;
                examerList.add(obj.getLong("id"));
            }else if(emprsoerObj instanceof Long){
                examerList.add((Long) emprsoerObj);
            }else if(emprsoerObj instanceof String){
                // Long.parseLong throws NumberFormatException for a non-numeric string.
                examerList.add(Long.parseLong(emprsoerObj.toString()));
            }
            Map<String,List<Long>> idMaps = new HashMap<>();
            idMaps.put("employee", examerList);
            // Maps employee ids to user ids and uses the first result; an empty result moves on to
            // the contract field.
            examerList = HRPI_SERVICE.getUserIdByPersonInfo(idMaps);
            if (!CollectionUtils.isEmpty(examerList)) {
                return examerList.get(0);
            }
        }
        Object cttresoerObj = dataEntity.get("cttresoer");
        if (cttresoerObj != null) {
            if (cttresoerObj instanceof DynamicObject) {
                // A zero bosuser id moves on to the bosKey field.
                long bosUserId = ((DynamicObject) cttresoerObj).getLong("bosuser.id");
                if (bosUserId != 0) {
                    return bosUserId;
                }
            } else if (cttresoerObj instanceof String) {
                // A string contract value is looked up by id, and the first row's bosuser id is
                // returned.
                DynamicObject[] commDy = ExternalDataService.query("id,person,person.person,bosuser", new QFilter[]{new QFilter("id", "in", Long.parseLong(cttresoerObj.toString()))});
                if (commDy != null && commDy.length > 0) {
                    return commDy[0].getLong("bosuser.id");
                }
            }
        }

        Object bosResoerObj = dataEntity.get(bosKey);
        // A Long in the bosKey field is returned as it is.
        if(bosResoerObj instanceof Long){
            return (Long) bosResoerObj;
        }
        if(bosResoerObj instanceof DynamicObject){
            DynamicObject bosResoer = dataEntity.getDynamicObject(bosKey);
            if (bosResoer != null) {
                Long bosUserId = bosResoer.getLong("id");
                if (bosUserId != 0) {
                    return bosUserId;
                }
            }
        }
        // 0 means no user could be resolved from any of the three fields.
        return 0;

    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        // Reads the bill from the form's model, writes header values into the given map and
        // returns that same map.
        DynamicObject bill = view.getModel().getDataEntity();
        // 单据状态
        String billStatus = bill.getString("resostatus");
        // 状态tips
        String headTipStatus = matchStatus(billStatus);
        customParams.put("statusTip", headTipStatus);
        // 状态
        customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : ResolutionStatusEnum.getEnumNameByVal(billStatus));
        // 单据类型
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        // 发起人 - 决议委员
        DynamicObject bosUser = bill.getDynamicObject("handler");
        Long applyId = bill.getLong("cerapply.id");

        // 判断人员信息
        Map<String, String> judgeInfoMap = ARRANGE_SERVICE.getJudgeInfo(applyId, bosUser, "CM");
        String handlerName = judgeInfoMap.get("name");
        String handlerNum = judgeInfoMap.get("number");
        handlerName = CommonUtils.constructName(handlerName, handlerNum);

        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        // 处理时间 - 提交时间
        customParams.put("handletime", bill.getDate("handletime") == null ? "-" : bill.getDate("handletime"));
        // 处理失效单 ：情况说明-终止原因
        String terReason = bill.getString("cerapply.terreason");
        // 失效单信息
        customParams.put("terminater", CommonUtils.constructName(bill.getString("cerapply.terminater.name"), bill.getString("cerapply.terminater.number")));// 终止人;
        customParams.put("terminatetime", bill.get("cerapply.terminatetime"));//  终止时间;
        customParams.put("terreason",HRStringUtils.isEmpty(terReason) ? "-" : terReason);

        customParams.put("personLabelTxt", ResManager.loadKDString("决议人：", "ResoApplicationService_0", "tdc-caqm-business",new Object[0]));
        customParams.put("timeLabelTxt", ResManager.loadKDString("处理时间：", "ResoApplicationService_1", "tdc-caqm-business",new Object[0]));

        // 处理状态是待决议 - 名称变化
        if ("10".equals(headTipStatus)) {
            customParams.put("personLabelTxt", ResManager.loadKDString("认证发起人：", "ResoApplicationService_2", "tdc-caqm-business",new Object[0]));
            customParams.put("timeLabelTxt", ResManager.loadKDString("认证发起时间：", "ResoApplicationService_3", "tdc-caqm-business",new Object[0]));
            customParams.put("handlername", CommonUtils.constructName(bill.getString("cerapply.submiter.name"), bill.getString("cerapply.submiter.number")));
            customParams.put("handletime", bill.get("cerapply.submittime"));
        }

        return customParams;
    }

    @Override
    public String matchStatus(String billStatus) {
        // Unknown or null statuses give "", because none of the equals checks match. Pending maps
        // to "10", done to "30" and stopped to "40".
        String status = "";
        // 待决议是进行中
        if (ResolutionStatusEnum.RESOLUTION_NO.getNumber().equals(billStatus)) {
            status = "10";
        }
        // 已决议是已完结
        if (ResolutionStatusEnum.RESOLUTION_DONE.getNumber().equals(billStatus)) {
            status = "30";
        }
        // 失效是已终止
        if (ResolutionStatusEnum.RESOLUTION_STOP.getNumber().equals(billStatus)) {
            status = "40";
        }
        return status;
    }

    @Override
    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        return RESO_DOMAIN.querySlaByBillno(selectProperties, billnos);
    }

    /**
     * @desc 删除决议单据
     * @param resoBill 决议单据
     */
    public void deleteResoBill(DynamicObject resoBill) {
        RESO_DOMAIN.deleteResoBill(resoBill);
    }



    /**
     * @desc 决议结果是否可见
     * @param applyId 认证申请单id
     * @return 是否可见
     */
    public boolean getResoDetailLabelVisible(long applyId) {

        // 通过认证申请单查找决议单据
        DynamicObject resoBill = RESO_DOMAIN.queryByApplyIds("resostatus,itemresoentry", applyId);
        // With no resolution bill for the apply, the result is hidden.
        if (resoBill == null) {
            return false;
        }
        return getResoDetailLabelVisible(resoBill);
    }

    public boolean getResoDetailLabelVisible(DynamicObject resoBill) {

        String resoStatus = resoBill.getString("resostatus");
        // 非已决议不可见
        if (!ResolutionStatusEnum.RESOLUTION_DONE.getNumber().equals(resoStatus)) {
            return false;
        } else {
            // 存在评审项决议分录时可见
            DynamicObjectCollection itemResoEntry = resoBill.getDynamicObjectCollection("itemresoentry");
            // Visible only when the bill is done and has at least one item entry. Only
            // generateDy's standard-result path creates such entries.
            return itemResoEntry.size() > 0;
        }

    }

}
