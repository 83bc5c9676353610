/*
 * Acts as the form-side service for employee appeal bills. Queries and updates are handed
 * unchanged to a single EmpAppealDomainService, and the only logic kept here fills the form head's
 * custom parameters. buildCustomParams reads the bill held by the view's model and converts its
 * appeal status to a tip code through matchStatus. It then adds the step name, status name, bill
 * type name, handler, handling time and refusal opinion to the caller's map, with "-" standing in
 * for empty values.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.EmpAppealStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.EmpAppealDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * 人员申诉申请功能：头表表单服务类
 *
 */
public class EmpAppealApplicationService implements IHeadFormInterface {
    /**
     * Created once at class load by DomainServiceFactory from the interface's simple name; if
     * reflection fails there, the error surfaces as a class initialization error and no method of
     * this class can run.
     */
    private final static EmpAppealDomainService EMPAPPEAL_SERVICE = DomainServiceFactory.getService(EmpAppealDomainService.class);

    public DynamicObject queryOneById(String properties, Object pk) {
        return EMPAPPEAL_SERVICE.queryOneById(properties, pk);
    }

    public DynamicObject[] queryAppealByIds(String selectProperties, List<Object> ids){
        return  EMPAPPEAL_SERVICE.queryAppealByIds(selectProperties,ids);
    }

    public DynamicObject[] queryAppealByApplybillId(String selectProperties, long applyId) {
        return EMPAPPEAL_SERVICE.queryAppealByApplybillId(selectProperties, applyId);
    }

    /**
     * Keeps only appeals whose cerapply value is in applyIds and whose appealstatus equals the
     * APPEAL_IN code, with both filters passed to the domain service together.
     */
    public DynamicObject[] queryInProcessAppealByApplyIds(String selectProperties, List<Long> applyIds) {
        QFilter cerApplyFilter = new QFilter("cerapply", "in", applyIds);
        QFilter appealStatusFilter = new QFilter("appealstatus", "=", EmpAppealStatusEnum.APPEAL_IN.getNumber());
        return EMPAPPEAL_SERVICE.queryAppealByFilters(selectProperties,new QFilter[]{cerApplyFilter,appealStatusFilter});
    }

    public Object updateOne(DynamicObject dynObj) {
        return EMPAPPEAL_SERVICE.updateOne(dynObj);
    }

    public void updateDates(DynamicObject[] dynObj) {
        EMPAPPEAL_SERVICE.updateDates(dynObj);
    }

    public DynamicObject[] queryAppealByPersonId(String selectProperties, long personId) {
        return EMPAPPEAL_SERVICE.queryAppealByPersonId(selectProperties, personId);
    }

    /**
     * 构造自定义参数
     * @param view 表单视图
     * @param billPageId 当前单据标识
     */
    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        // Writes into and returns the caller's own map, so any entry already stored under one of
        // these keys is replaced.
        DynamicObject bill = view.getModel().getDataEntity();
        String billStatus = bill.getString("appealstatus");
        String headTipStatus = matchStatus(billStatus);
        //状态提示条相关内容
        customParams.put("statusTip", headTipStatus);
        String actvStatus = bill.getString("actvstatus");
        // The step entry is left out when actvstatus is empty, and an unknown step code gives an
        // empty name rather than null.
        if (!HRStringUtils.isEmpty(actvStatus)) {
            customParams.put("actvstatus", AppealActvStatusEnum.getEnumNameByVal(actvStatus));
        }
        // Status shows "-" when it is empty or still awaiting submission, and otherwise shows the
        // localized name of the matching EmpAppealStatusEnum constant.
        customParams.put("status", !HRStringUtils.isEmpty(billStatus)&&!EmpAppealStatusEnum.SUBMIT_NO.getNumber().equals(billStatus)?EmpAppealStatusEnum.getEnumNameByVal(billStatus):"-");
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        String handlerName = bill.getString("handler.name");
        String handlerNum = bill.getString("handler.number");
        handlerName = CommonUtils.constructName(handlerName,handlerNum);
        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        // The Date object is stored unformatted; only a null date is replaced by "-".
        customParams.put("handletime", bill.getDate("handletime") == null ? "-" : bill.getDate("handletime"));
        Object terReason = bill.get("refuseopinion");
        customParams.put("terreason", terReason == null ? "-" : terReason);
        return customParams;
    }

    /**
     * 状态匹配：单据状态-->提示条状态
     * @param billStatus 单据状态
     * @return 提示条状态
     */
    @Override
    public String matchStatus(String billStatus) {
        // Starts as an empty string, so a null or unmatched status returns ""; for example the
        // APPEAL_DONE code falls through the first two checks and yields "30".
        String status = "";
        if (EmpAppealStatusEnum.SUBMIT_NO.getNumber().equals(billStatus)) {
            status = "10"; //待提交
        }
        if (EmpAppealStatusEnum.APPEAL_IN.getNumber().equals(billStatus)) {
            status = "20"; //申诉中
        }
        if (EmpAppealStatusEnum.APPEAL_DONE.getNumber().equals(billStatus)) {
            status = "30"; //申诉完成
        }
        if (EmpAppealStatusEnum.APPEAL_TERMINATE.getNumber().equals(billStatus)) {
            status = "40"; //已终止
        }
        return status;
    }

}
