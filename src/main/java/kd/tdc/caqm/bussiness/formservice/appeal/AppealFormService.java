/*
 * Prepares what the appeal form displays, in three independent static entry points.
 * setHeadStandMsg copies the performance application's bill number, standard and level into view
 * controls. filterEmpCerApply builds the query filters that decide which of a person's performance
 * applications may still be appealed. showAppealResolution reads the first resolution record for
 * an application, fills the handler, result and opinion controls, sets their colours and shows or
 * hides the "changeresoer" control. The service instances are held in static fields and shared by
 * all calls, and showAppealResolution also writes the handler's name into the view's page cache.
 */
package kd.tdc.caqm.bussiness.formservice.appeal;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealResoApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.EmpAppealApplicationService;
import kd.tdc.caqm.bussiness.domain.appeal.enums.EmpAppealStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.AppealResultEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerResultEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ResolutionResultEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ResolutionStatusEnum;
import kd.tdc.caqm.bussiness.formservice.cerapply.CerApplyFormService;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.utils.CommUtils;

public class AppealFormService {

    /**
     * Each service is looked up once when the class loads and then reused by every static method.
     */
    private static final EmpAppealApplicationService APPEAL_SERVICE = ServiceFactory.getService(EmpAppealApplicationService.class);
    private static final ArrangeApplicationService ARRANGE_SERVICE = ServiceFactory.getService(ArrangeApplicationService.class);
    private static final AppealResoApplicationService RESO_SERVICE = ServiceFactory.getService(AppealResoApplicationService.class);

    private static final AppealArrangeApplicationService APPEAL_ARRANGE_SERVICE = ServiceFactory.getService(AppealArrangeApplicationService.class);

    /**
     * 申诉第一行：主持绩效结果申请及结果
     * @param plugin
     * @param model
     */
    public static void setHeadStandMsg(AbstractFormPlugin plugin, IDataModel model) {
        // 显示申请单
        Label cerapplyLabel = plugin.getControl("cerapplyview");
        // The number is read through the "cerapply" reference on the data entity and written
        // straight into the label text.
        String cerapplyno = model.getDataEntity().getString("cerapply.billno");
        cerapplyLabel.setText(cerapplyno);

        // 绩效标准
        model.setValue("cerstandview",model.getValue("cerstand"));

        // 绩效结果
        Label cerLevelLabel = plugin.getControl("cerlevelview");
        String cerlevelname = model.getDataEntity().getString("cerlevel.name");
        cerLevelLabel.setText(cerlevelname);
    }

    /**
     * 绩效申诉过滤 -人员绩效申请单的规则
     */
    public static List<QFilter> filterEmpCerApply(List<Long> curApplyIds,Long personId) {
        // The two exclusion filters are added only when their id lists are non-empty, so an empty
        // "not in" list is never sent; the person, result and appeal-result filters are always
        // added, so the list holds at least three filters.
        List<QFilter> filters = new ArrayList<>(4);
        DynamicObject[] dynamicObjects = APPEAL_SERVICE.queryAppealByPersonId("id,cerapply,appealstatus",personId);
        // Collects the applications already referenced by this person's appeals in any of the four
        // listed statuses, so that none of them can be picked for a new appeal.
        List<Long> idList = Arrays.stream(dynamicObjects)
                .filter(appealBill -> EmpAppealStatusEnum.SUBMIT_NO.getNumber().equals(appealBill.getString("appealstatus"))
                        || EmpAppealStatusEnum.APPEAL_IN.getNumber().equals(appealBill.getString("appealstatus"))
                        || EmpAppealStatusEnum.APPEAL_DONE.getNumber().equals(appealBill.getString("appealstatus"))
                        || EmpAppealStatusEnum.APPEAL_TERMINATE.getNumber().equals(appealBill.getString("appealstatus")))
                .map(appealBill -> appealBill.getLong("cerapply.id"))
                .collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(idList)) {
            filters.add(new QFilter("id","not in",idList));
        }
        // The caller's curApplyIds are excluded as well, so applications already chosen on the
        // current form are not offered again.
        if(HRCollUtil.isNotEmpty(curApplyIds)) {
            filters.add(new QFilter("id","not in",curApplyIds));
        }
        // 当前人
        filters.add(new QFilter("person","=",personId));
        // 本次申请未通过
        filters.add(new QFilter("cerresult","=", CerResultEnum.CER_NOPASS.getNumber()));
        // 继续申请过滤
        filters.add(new QFilter("appealresult","!=",AppealResultEnum.APPEAL_RESULT_APPROVE.getNumber()));
        // Example: person 7 has one appeal in APPEAL_IN for application 100, and curApplyIds is
        // [200]; the result is id not in [100], id not in [200], person = 7, cerresult = the
        // not-passed number, and appealresult != the approved number.
        return filters;
    }

    public static void showAppealResolution(AbstractFormPlugin plugin, long applyId,Map<String,String> controlMap) {

        // The query uses only this one application id, and the rest of the method reads just the
        // first record returned.
        DynamicObject[] resoDyArr = RESO_SERVICE.queryDataByApplyIds("id,appealresoresult,appealresostatus,handler,opinion",Lists.newArrayList(applyId));
        // With no resolution record, the result panel gets the default shadow style and the
        // "changeresoer" control is hidden.
        if(HRArrayUtils.isEmpty(resoDyArr)){
            // 置灰过
            CerApplyFormService.dynamicSetColor(plugin,null,null,"eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gIGJveC1zaGFkb3c6IDBweCAxcHggOHB4IDFweCByZ2JhKDIyNiwyMzEsMjM5LDEpO1xufVxuIn0=",controlMap.get("resultflex"));
            plugin.getView().setVisible(Boolean.FALSE, new String[]{"changeresoer"});
            return;
        }
        DynamicObject resoDy = resoDyArr[0];

        //处理人
        DynamicObject bosUserObj = resoDy.getDynamicObject("handler");
        // 根据申请单和处理人获取显示的处理人姓名及工号
        Map<String,String> judgeInfo = ARRANGE_SERVICE.getJudgeInfo(applyId,bosUserObj,"APP");
        String handler = CommUtils.appendStr(new String[]{judgeInfo.get("name")," ",judgeInfo.get("number")});
        CommonUtils.setLableVal(controlMap.get("handler"),handler,plugin.getView());
        // The name goes into the page cache so that later requests on the same view can read the
        // current handler without querying again.
        plugin.getView().getPageCache().put("currentResoerName",judgeInfo.get("name"));

        String resoerStatus = resoDy.getString("appealresostatus");
        // A finished or stopped resolution shows its result and opinion, and the handler can no
        // longer be changed.
        if(ResolutionStatusEnum.RESOLUTION_DONE.getNumber().equals(resoerStatus)||ResolutionStatusEnum.RESOLUTION_STOP.getNumber().equals(resoerStatus)){
            // 投诉处理结果
            if(HRStringUtils.isNotEmpty(resoDy.getString("appealresoresult"))){
                // Only a value equal to the PASS number counts as passed; any other non-empty
                // value takes the not-passed branch.
                if (ResolutionResultEnum.PASS.getNumber().equals(resoDy.get("appealresoresult"))) {
                    CommonUtils.setLableVal(controlMap.get("resoresult"),ResManager.loadKDString("\u901a\u8fc7", "ResolutionResultEnum_0", "tdc-caqm-business", new Object[0]),plugin.getView());
                    CerApplyFormService.dynamicSetColor(plugin,null, "#F2FFF5","eyJ0eXBlIjowLCJjb250ZW50IjoiJCAge1xuYm94LXNoYWRvdzogMHB4IDJweCA0cHggMXB4IHJnYmEoMjI1LDI0NywyMzAsMSk7XG7CoH1cbiJ9",controlMap.get("resultflex"));
                    // The result label text is green when passed and red in the other branch,
                    // matching the panel background set just above.
                    CerApplyFormService.dynamicSetColor(plugin,"#1ba854",null,null,controlMap.get("resoresult"));
                } else {
                    CommonUtils.setLableVal(controlMap.get("resoresult"),ResManager.loadKDString("\u4e0d\u901a\u8fc7", "ResolutionResultEnum_1", "tdc-caqm-business", new Object[0]),plugin.getView());
                    CerApplyFormService.dynamicSetColor(plugin,null, "#fff2f4","eyJ0eXBlIjowLCJjb250ZW50IjoiXHQkIHtcbiAgYm94LXNoYWRvdzogMHB4IDJweCA0cHggMXB4IHJnYmEoMjU1LDIzNywyNDAsMSk7XG59In0=",controlMap.get("resultflex"));
                    CerApplyFormService.dynamicSetColor(plugin,"#FB2323",null,null,controlMap.get("resoresult"));
                }
            }
            // 处理意见
            CommonUtils.setLableVal(controlMap.get("opinion"),resoDy.getString("opinion"),plugin.getView());
            plugin.getView().setVisible(Boolean.FALSE, new String[]{"changeresoer"});
        }else if(HRStringUtils.isEmpty(resoerStatus)||ResolutionStatusEnum.RESOLUTION_NO.getNumber().equals(resoerStatus)){
            // 置灰过
            CerApplyFormService.dynamicSetColor(plugin,null,null,"eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gIGJveC1zaGFkb3c6IDBweCAxcHggOHB4IDFweCByZ2JhKDIyNiwyMzEsMjM5LDEpO1xufVxuIn0=",controlMap.get("resultflex"));
            plugin.getView().setVisible(Boolean.TRUE, new String[]{"changeresoer"});


        }
    }


}
