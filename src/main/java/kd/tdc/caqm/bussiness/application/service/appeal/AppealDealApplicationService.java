/*
 * Supplies the appeal-handling bill's form header and wraps its queries and saves.
 * buildCustomParams reads the bill loaded in the view and fills the caller's map with several
 * entries: the activity status, a status label and color code (from getColorAndWord, which uses
 * matchStatus), the bill type name, the refuse opinion, and the handler with the handling time.
 * Empty values are shown as "-". The remaining methods hand work to the two domain services, which
 * are fetched once into static fields. updateAppealDealBillActvstatusByBillNo loads a bill by
 * number, replaces its activity status, stamps the modifier and time, and saves it.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.service.workBench.PremInfoInterface;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealDealLabelEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealDealStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealResoResultEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealDealDomainService;
import kd.tdc.caqm.bussiness.domain.appeal.service.EmpAppealDomainService;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @description: 申诉处理应用服务
 */
public class AppealDealApplicationService implements IHeadFormInterface, PremInfoInterface {

    /**
     * Static, so every instance of this class shares the same domain service objects, fetched when
     * the class loads.
     */
    private final static EmpAppealDomainService EMPAPPEAL_SERVICE = DomainServiceFactory.getService(EmpAppealDomainService.class);
    private final static AppealDealDomainService APPEALDEAL_SERVICE = DomainServiceFactory.getService(AppealDealDomainService.class);

    public DynamicObject queryAppealById(String selectProperties, Long id) {
        return EMPAPPEAL_SERVICE.queryAppealById(selectProperties, id);
    }

    /**
     * 构建申诉头参数
     *
     * @param view
     * @param billPageId
     * @param customParams
     * @return
     */
    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        DynamicObject bill = view.getModel().getDataEntity();
        //获取申诉单的状态
        String actvStatus = bill.getString("actvstatus");
        // The "actvstatus" entry is written only for the arrange, examining and resolution states.
        // For any other state, or an empty one, the map keeps whatever the caller put under that
        // key.
        if (!HRStringUtils.isEmpty(actvStatus)) {
            if (AppealActvStatusEnum.APPEAL_ARRANGE.getNumber().equals(actvStatus) ||
                    AppealActvStatusEnum.APPEAL_EXAMING.getNumber().equals(actvStatus) ||
                    AppealActvStatusEnum.APPEAL_RESO.getNumber().equals(actvStatus)) {
                // Stores the enum's display name, not the stored number, so the header shows
                // readable text.
                customParams.put("actvstatus", AppealActvStatusEnum.getEnumNameByVal(bill.getString("actvstatus")));
            }
        }
        //获取申诉处理单的状态颜色和文字
        getColorAndWord(bill, customParams);
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        customParams.put("terreason", bill.get("refuseopinion"));
        //处理人和处理时间
        String handlerName = bill.getString("handler.name");
        String handlerNum = bill.getString("handler.number");
        // Name and number are merged by constructName. An empty result is replaced by "-" below.
        handlerName = CommonUtils.constructName(handlerName,handlerNum);
        customParams.put("handlername", HRStringUtils.isEmpty(handlerName) ? "-" : handlerName);
        // The value is a Date when a handling time is set and the string "-" otherwise, so readers
        // of the map must accept both types.
        customParams.put("handletime", bill.getDate("handletime") == null ? "-" : bill.getDate("handletime"));

        return customParams;
    }

    /**
     * 获取申诉处理表单得颜色和文字
     *
     * @param bill
     * @param customParams
     */
    private void getColorAndWord(DynamicObject bill, Map<String, Object> customParams) {
        // Picks the header label in priority order. A no-pass current result wins, then a pass
        // result. Otherwise an unsubmitted deal status gives WAIT_DEAL, and any other case takes
        // appealstatus as-is as a label number.
        String appealStatus = bill.getString("appealstatus");
        String billStatus = bill.getString("dealstatus");
        String currAppealResult = bill.getString("currappealresult");
        String status = "";
        // Example: with currappealresult equal to PASS, dealstatus is ignored, status becomes
        // APPEAL_PASS, and statusTip becomes "30".
        if(AppealResoResultEnum.NO_PASS.getNumber().equals(currAppealResult)){
            status = AppealDealLabelEnum.APPEAL_NOPASS.getNumber();
        }else if(AppealResoResultEnum.PASS.getNumber().equals(currAppealResult)){
            status = AppealDealLabelEnum.APPEAL_PASS.getNumber();
        }else{
            if(AppealDealStatusEnum.SUBMIT_NO.getNumber().equals(billStatus)){
                status = AppealDealLabelEnum.WAIT_DEAL.getNumber();
            }else{
                status = appealStatus;
            }
        }
        String headTipStatus = matchStatus(status);
        //状态颜色和文字
        customParams.put("statusTip", headTipStatus);
        // If appealstatus is empty, the label is "-" and statusTip is "", because matchStatus
        // matches nothing.
        customParams.put("status",  HRStringUtils.isEmpty(status) ? "-" : AppealDealLabelEnum.getEnumNameByVal(status));
    }

    /**
     * 颜色匹配
     *
     * @param status
     * @return
     */
    @Override
    public String matchStatus(String status) {
        // Maps label numbers to color codes: WAIT_DEAL gives 10, APPEAL_IN 20, APPEAL_PASS 30,
        // APPEAL_STOP 40 and APPEAL_NOPASS 50. A null or unknown status returns "".
        String colorFlag = "";
        if (AppealDealLabelEnum.WAIT_DEAL.getNumber().equals(status)) {
            colorFlag = "10";
        }
        if (AppealDealLabelEnum.APPEAL_IN.getNumber().equals(status)) {
            colorFlag = "20";
        }
        if (AppealDealLabelEnum.APPEAL_PASS.getNumber().equals(status)) {
            colorFlag = "30";
        }
        if (AppealDealLabelEnum.APPEAL_STOP.getNumber().equals(status)) {
            colorFlag = "40";
        }
        if (AppealDealLabelEnum.APPEAL_NOPASS.getNumber().equals(status)) {
            colorFlag = "50";
        }
        return colorFlag;
    }

    @Override
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        return APPEALDEAL_SERVICE.queryByPermInfo(selectProperties, infoBo);
    }


    public DynamicObject[] queryAppealDealByProcess(String selectProperties, PermInfoBo infoBo) {
        return APPEALDEAL_SERVICE.queryAppealDealByProcess(selectProperties, infoBo);
    }

    public void updateAppealDealBillActvstatusByBillNo(String selectProperties, String billNo, String statusValue) {
        // If no bill has this number, nothing happens.
        DynamicObject dynamicObject = APPEALDEAL_SERVICE.queryAppealDealByBillNo(selectProperties, billNo);
        if (dynamicObject == null) {
            return;
        }
        // A bill whose activity status reads as null is left unchanged and is not saved.
        if (dynamicObject.getString("actvstatus") == null) {
            return;
        }
        dynamicObject.set("actvstatus", statusValue);
        // Records the current user and time as the last modification before the save.
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", new Date());
        APPEALDEAL_SERVICE.updateOne(dynamicObject);
    }

    public Object updateOne(DynamicObject dynObj) {
        return APPEALDEAL_SERVICE.updateOne(dynObj);
    }

    public DynamicObject queryOneById(String properties, Long pk) {
        return APPEALDEAL_SERVICE.queryOneById(properties, pk);
    }
}
