/*
 * Creates and advances appeal resolution bills. generateDy builds a resolution bill from an
 * arrangement for one resolver and saves it at once. When the arrangement's resolution content is
 * STAND_RESULT, it also adds one item row per evaluation item that needs judgment. triger later
 * loads that bill by arrangement id, optionally records the pass rate and examination count, sets
 * the pending status, messages the handler and saves. The header methods and
 * getAppResoDetailLabelVisible read the status and item rows to decide what the form shows.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealResoStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealResoDomainService;
import kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ArrangeResoContentEnum;
import kd.tdc.caqm.bussiness.formservice.IHeadFormInterface;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @description: 申诉决议应用服务
 */
public class AppealResoApplicationService implements IHeadFormInterface {

    private static final Log logger = LogFactory.getLog(AppealResoApplicationService.class);

    private final static AppealResoDomainService APPEALRESO_SERVICE = DomainServiceFactory.getService(AppealResoDomainService.class);
    private final static MessageService MESSAGE_SERVICE = ServiceFactory.getService(MessageService.class);
    /**
     * An instance field, unlike the static services around it.
     */
    private final HrpiService HRPI_SERVICE = ServiceFactory.getService(HrpiService.class);
    private final static ApplyDomainService APPLY_DOMAIN = DomainServiceFactory.getService(ApplyDomainService.class);
    public DynamicObject queryOneById(String properties, Object pk) {
        return APPEALRESO_SERVICE.queryOneById(properties, pk);
    }

    public DynamicObject[] queryDataByApplyIds(String selectProperties, List<Long> applyBillId) {
        return APPEALRESO_SERVICE.queryDataByApplyIds(selectProperties, applyBillId);
    }

    public DynamicObject queryResoByArrId(String selectProperties, Long arrangeId){
        return APPEALRESO_SERVICE.queryResoByArrId(selectProperties, arrangeId);
    }

    public DynamicObject queryResoByAppealId(String selectProperties, Long appealId) {
        return APPEALRESO_SERVICE.queryResoByAppealId(selectProperties, appealId);
    }


    /**
     * 生成申诉决议单
     * @param resoerId
     * @param arrangeBill
     */
    public DynamicObject generateDy(long resoerId, DynamicObject arrangeBill) {
        // A resolver id of 0 creates nothing and returns null, so callers must handle a null bill.
        if (resoerId == 0L) {
            return null;
        }
        DynamicObject resoBill = APPEALRESO_SERVICE.generateEmptyDynamicObject();
        resoBill.set("billno", arrangeBill.getString("billno"));
        resoBill.set("cerappealarr", arrangeBill.getLong("id"));
        resoBill.set("person", arrangeBill.get("person"));
        resoBill.set("cerapply", arrangeBill.get("cerapply"));
        resoBill.set("cerappealarr", arrangeBill.getPkValue());
        resoBill.set("cerappeal", arrangeBill.get("cerappeal"));
        resoBill.set("org", arrangeBill.get("org"));
        // The status stays empty at creation and is set to RESOLUTION_NO only by triger. Until
        // then the header shows "-" with an empty color code.
        resoBill.set("appealresostatus", "");
        // Uses user id 1 as creator when the request context reports no current user (id 0).
        resoBill.set("creator", RequestContext.get().getCurrUserId() == 0 ? 1L : RequestContext.get().getCurrUserId());
        resoBill.set("createtime", new Date());
        resoBill.set("handler", resoerId);
        resoBill.set("actvid", arrangeBill.get("actvid"));
        resoBill.set("instanceid", arrangeBill.get("instanceid"));
        resoBill.set("billstatus", "A");
        resoBill.set("auditstatus", "A");
        resoBill.set("cerstand", arrangeBill.get("cerstand"));
        resoBill.set("cerlevel", arrangeBill.get("cerlevel"));
        //创建分录（决议类型为单项决议）
        String resoContent = arrangeBill.getString("resocontent");
        // Item rows are created only for STAND_RESULT content. Other content types get a bill with
        // no item rows.
        if (ArrangeResoContentEnum.STAND_RESULT.getNumber().equals(resoContent)) {
            DynamicObjectCollection itemResoEntry = resoBill.getDynamicObjectCollection("itemresoentry");
            // Each returned map's "itemid" becomes one row's resolution item, in the order
            // returned.
            List<Map<String, Object>> abilityItems = APPLY_DOMAIN.getNeedJudgesEvalItems(arrangeBill.getLong("cerapply.id"));
            for (Map<String, Object> qualCap : abilityItems) {
                DynamicObject item = itemResoEntry.addNew();
                item.set("resoitem",qualCap.get("itemid"));
            }
        }
        // The bill is saved before it is returned.
        APPEALRESO_SERVICE.updateDate(resoBill);
        return resoBill;
    }

    /**
     * 触发决议
     *
     * @param examineBills
     * @param arrId
     * @param needExam
     */
    public void triger(DynamicObject[] examineBills, long arrId, Boolean needExam) {
        // Looks up the single resolution bill created for this arrangement.
        DynamicObject resoBill = APPEALRESO_SERVICE.queryResoByArrId("id,appealresostatus,passrate,examinenum,instanceid,handler.id", arrId);
        // Pass rate and count are written only when examination is required and bills exist.
        // Otherwise the stored values are left as they were. Example: three examination bills give
        // examinenum 3.
        if (needExam && HRArrayUtils.isNotEmpty(examineBills)) {
            //计算通过率
            resoBill.set("passrate", CommonUtils.caculateAppealRadio(Arrays.asList(examineBills)));
            //考核次数
            resoBill.set("examinenum", examineBills.length);
        }
        //申诉决议状态
        resoBill.set("appealresostatus", AppealResoStatusEnum.RESOLUTION_NO.getNumber());
        //发送消息通知
        MESSAGE_SERVICE.sendTemplateMessage(resoBill.getLong("id"), resoBill.getLong("handler.id"), "caqm_appealresobill", "caqm_appealreso");
        //更新数据
        APPEALRESO_SERVICE.updateDate(resoBill);
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, String billPageId, Map<String, Object> customParams) {
        //获取申诉决议状态
        DynamicObject bill = view.getModel().getDataEntity();
        String billStatus = bill.getString("appealresostatus");
        String headTipStatus = matchStatus(billStatus);
        customParams.put("statusTip", headTipStatus);
        customParams.put("status", HRStringUtils.isEmpty(billStatus) ? "-" : AppealResoStatusEnum.getEnumNameByVal(billStatus));
        customParams.put("billtypename", CommUtils.getBillName(billPageId));
        return customParams;
    }

    /**
     * 颜色匹配
     *
     * @param billStatus
     * @return
     */
    @Override
    public String matchStatus(String billStatus) {
        // Pending maps to 10, done to 30 and stopped to 40. Any other or empty status returns "".
        String status ="";
        if(AppealResoStatusEnum.RESOLUTION_NO.getNumber().equals(billStatus)){
            status = "10";
        }
        if(AppealResoStatusEnum.RESOLUTION_DONE.getNumber().equals(billStatus)){
            status = "30";
        }
        if(AppealResoStatusEnum.RESOLUTION_STOP.getNumber().equals(billStatus)){
            status = "40";
        }
        return status;
    }

    public void deleteResoBill(DynamicObject resoBill) {
         APPEALRESO_SERVICE.deleteResoBill(resoBill);
    }

    /**
     * 决议详情标签是否显示
     * @param appealId
     * @return
     */
    public boolean getAppResoDetailLabelVisible(long appealId){
        // Returns false when the appeal has no resolution bill.
        DynamicObject appResoBill = APPEALRESO_SERVICE.queryResoByAppealId("appealresostatus,itemresoentry", appealId);
        if (appResoBill == null) {
            return false;
        }
        return getAppResoDetailLabelVisible(appResoBill);
    }

    /**
     * 决议详情标签是否显示
     * @param appResoBill
     * @return
     */
    public boolean getAppResoDetailLabelVisible(DynamicObject appResoBill){
        // True only for a finished resolution that has at least one item row, such as a bill
        // created under STAND_RESULT content.
        String resoStatus = appResoBill.getString("appealresostatus");
        if (!AppealResoStatusEnum.RESOLUTION_DONE.getNumber().equals(resoStatus)) {
            return false;
        }
        DynamicObjectCollection itemResoEntry = appResoBill.getDynamicObjectCollection("itemresoentry");
        return itemResoEntry.size() > 0;
    }

    public void updateData(DynamicObject[] appResoBills) {
        // Saves the given resolution bills as one batch.
        APPEALRESO_SERVICE.updateDates(appResoBills);
    }
}
