/*
 * Opens a confirmation page for a batch change of certification results on a list, showing total,
 * passing and failing counts and an exportable detail sheet. Both validation hooks open the same
 * modal page. createExcelHeadData defines the sheet columns by key. createExcelExportData loads
 * the selected apply bills and fills one row per bill under the same keys, adding each bill's
 * validation messages by id. The page is opened with a close callback, and
 * setClosedCallBackOperateOption copies the returned result and reason into the operation's
 * options.
 */
package kd.tdc.caqm.bussiness.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.ApplyApplicationService;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerResultEnum;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;

public class ChgResultFormService extends BatchConfirmBaseFormService {

    /**
     * Loads the selected apply bills for the export rows; it is fetched from ServiceFactory once
     * per instance.
     */
    private final ApplyApplicationService applyService = ServiceFactory.getService(ApplyApplicationService.class);
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // With no failures, the total is the number of selected list rows and the fail count is 0,
        // so the passing label equals the total.
        showConfirmDlg(operationResult,operate,operate.getListSelectedData().size(),0,formPlugin);
        return true;
    }

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        showConfirmDlg(operationResult, operate, allRowsSize, failSize, formPlugin);
        return true;
    }

    /**
     * Builds the labels, the export head and the rows, then opens the confirm page from the list
     * view; formPlugin's view must be an IListView or the cast throws ClassCastException.
     */
    private void showConfirmDlg(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin){
        // 在 ListPlugin 中显示成功失败报告列表：
        IListView listView = (IListView) formPlugin.getView();

        // 1.提示语：
        String allNumLbl = ResManager.loadKDString("将要调整{0}个员工的认证结果，其中：", "ChgResultFormService_0",
                "tdc-caqm-business", allRowsSize);
        // The passing count is the total minus the failures: 5 selected with 2 failed gives "3"
        // here and "2" below, both passed to the page as strings.
        String fitNumLbl = "" + (allRowsSize - failSize);
        String noFitNumLbl = "" + failSize;

        // 2.导出Excel文件名：
        String excelName = ResManager.loadKDString("结果调整导出详情", "ChgResultFormService_1", "tdc-caqm-business");

        // 3.创建导出Excel头部行（一行）：
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);

        // 4.创建导出Excel数据（多行）：
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult,operate,formPlugin);

        // Takes the shared parameters and sets the form id caqm_chgcerresult.
        FormShowParameter confirmPage = getResultNoticeConfirmPage(allNumLbl, fitNumLbl, noFitNumLbl, excelName, exportDataList, headDataList);

        // 传递一些其他自定义参数：
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());

        // When the page closes, formPlugin is called back under the action id "chgresult_closed",
        // so handling the close depends on that id matching.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "chgresult_closed"));

        confirmPage.setCaption(ResManager.loadKDString("结果调整", "ChgResultFormService_2", "tdc-caqm-business"));
        listView.showForm(confirmPage);
    }


    /**
     * 获取公共部分并拼上识别名称，然后返回成功失败页面
     *
     * @return 成功失败页面
     */
    public FormShowParameter getResultNoticeConfirmPage(String allNumLbl, String fitNumLbl, String noFitNumLbl,
                                                        String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        // Shared parameters are built first and the form id is set afterwards, so getCommon does
        // not depend on which page is opened.
        FormShowParameter formShowParameter = getCommon(allNumLbl, fitNumLbl, noFitNumLbl, excelName, exportDataList, headDataList);
        formShowParameter.setFormId("caqm_chgcerresult");
        return formShowParameter;
    }

    private FormShowParameter getCommon(String allnumLbl, String fitnumLbl, String nofitnumLbl,
                                        String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The page opens modally, targeted at the "_submaintab_" key.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");

        //传递数据
        formShowParameter.setCustomParam("lbl_allnum", allnumLbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumLbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumLbl);
        formShowParameter.setCustomParam("excelname", excelName);
        // The export rows and head are handed over whole; each row map's keys must match the head
        // keys from createExcelHeadData, or that column stays blank.
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        return formShowParameter;
    }


    // region ---------------- 结果提醒

    /**
     * 创建导出Excel头部数据
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // 创建 excel 头部，以供后续数据填充：
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        // Sheet columns follow the order of these adds, and each key is the map key
        // createExcelExportData uses for that column.
        headDatalist.add(new HRExportHeadObject("canchangeresult", ResManager.loadKDString("是否允许调整", "ChgResultFormService_8", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("失败原因", "ChgResultFormService_7", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "ChgResultFormService_3", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ChgResultFormService_4", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "ChgResultFormService_5", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("cerstand", ResManager.loadKDString("申请认证标准", "ChgResultFormService_9", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("cerlevel", ResManager.loadKDString("申请认证等级", "ChgResultFormService_10", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("cerplan", ResManager.loadKDString("认证计划名称", "ChgResultFormService_11", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("isappreal", ResManager.loadKDString("是否有申诉", "ChgResultFormService_12", "tdc-caqm-business")));
        headDatalist.add(new HRExportHeadObject("cerresult", ResManager.loadKDString("认证结果", "ChgResultFormService_13", "tdc-caqm-business")));


        return headDatalist;
    }

    /**
     * 创建导出Excel数据
     *
     * @return 导出数据行
     */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Primary keys of the selected list rows are parsed to Long through toString; a
        // non-numeric key would throw NumberFormatException.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Only the listed fields are loaded; person, cerstand, cerlevel and cerplan are read below
        // as referenced objects.
        DynamicObject[] bills = applyService.queryApplyByFilters("cerresult,cerstatus,person,billno,isresultnotice,cerstand,cerlevel,cerplan,isappreal", new QFilter[]{idFilter});
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Gathers every error or validation info into a map keyed by bill id. Several messages for
        // one bill are joined with the line separator, so "A" and "B" for id 7 become one entry,
        // "A", newline, "B".
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));


        List<Map<String, Object>> exportData = new ArrayList<>(10);//默认数据数量：10
        // One row is made for each bill the query returns; a selected id that finds no bill yields
        // no row.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);//一条数据行
            // 注意：key是excel头字段的名称。
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));//姓名
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));//工号
            excelRowData.put("billno",bill.getString("billno"));
            long billId = bill.getLong("id");
            // A bill that passed validation has no entry in the map, so its reason cell is left
            // out.
            String errorMessage = errorInfo.get(billId);
            if (HRStringUtils.isNotEmpty(errorMessage)) {
                excelRowData.put("cannotoperatereason", errorMessage);
            }
            String cerStandName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerstand"));
            excelRowData.put("cerstand", cerStandName);
            String cerLevelName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerlevel"));
            excelRowData.put("cerlevel", cerLevelName);
            String cerPlanName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerplan"));
            excelRowData.put("cerplan", cerPlanName);
            String cerResult = bill.getString("cerresult");
            // A bill with no cerresult value is marked 否 for adjustable and gets no result cell at
            // all.
            if (HRStringUtils.isEmpty(cerResult)){
                excelRowData.put("canchangeresult", ResManager.loadKDString("否", "ChgResultFormService_15", "tdc-caqm-business"));
            }else {
                excelRowData.put("canchangeresult", ResManager.loadKDString("是", "ChgResultFormService_14", "tdc-caqm-business"));
                // Any non-empty value other than the pass number is shown as 不通过, so a new result
                // code would also appear as not passed.
                if (CerResultEnum.CER_PASS.getNumber().equals(cerResult)){
                    excelRowData.put("cerresult", ResManager.loadKDString("通过", "ChgResultFormService_16", "tdc-caqm-business"));
                }else {
                    excelRowData.put("cerresult", ResManager.loadKDString("不通过", "ChgResultFormService_17", "tdc-caqm-business"));

                }

            }
            // The appeal column is always filled, with 是 or 否.
            boolean isAppreal = bill.getBoolean("isappreal");
            if (isAppreal){
                excelRowData.put("isappreal", ResManager.loadKDString("是", "ChgResultFormService_14", "tdc-caqm-business"));
            }else {
                excelRowData.put("isappreal", ResManager.loadKDString("否", "ChgResultFormService_15", "tdc-caqm-business"));
            }

            exportData.add(excelRowData);
        }
        // 返回后续创建的Excel导出数据行：
        return exportData;
    }
    // endregion

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData must be a map holding String values under "result" and "reason"; a missing
        // key yields null, which is passed on as is.
        Map<String,Object> resultMap = (Map<String,Object>) returnData;
        String result = (String)resultMap.get("result");
        option.setVariableValue("result", result);

        String reason = (String)resultMap.get("reason");
        option.setVariableValue("reason", reason);
    }
}
