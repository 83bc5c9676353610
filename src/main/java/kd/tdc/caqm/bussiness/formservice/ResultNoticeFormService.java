/*
 * Prepares the confirmation step of a batch result-notice operation on a list of application
 * bills. It has two overridden hooks, one for when every selected row passes and one for when some
 * rows fail. Each hook counts how many selected bills match the notice query, builds export column
 * headers, and builds one export row per selected bill. It then opens a modal confirm form that
 * carries all of this as custom parameters. Failed keys come from the page cache entry "failpkid".
 * When the confirm form closes, the list plugin is called back under "resultnotice_closed", and
 * setClosedCallBackOperateOption copies the chosen send mode into the operate option.
 */
package kd.tdc.caqm.bussiness.formservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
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

/**
 * @desc: 结果通知
 */
public class ResultNoticeFormService extends BatchConfirmBaseFormService {
    /**
     * The same service counts the bills that match the notice query and loads the bill fields for
     * the export rows.
     */
    private final ApplyApplicationService applyService = ServiceFactory.getService(ApplyApplicationService.class);



    /**
     * All rows passed, so the dialog shows 0 failures, and the fit count equals the number of
     * selected rows.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
        // An empty list here makes getNtfSize take the branch without the "not in" filter.
        int ntfSize = getNtfSize(listSelectedData, Collections.EMPTY_LIST);

        showConfirmDlg(operationResult, operate, operate.getListSelectedData().size(), 0, ntfSize, formPlugin);
        return true;
    }

    /**
     * Some rows failed: their keys are excluded from the notice count, and failSize is passed
     * through for the dialog labels.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
        List<Object> failPkIds = new ArrayList<>(16);
        // The cached value is a Base64 serialization of a List; if it is missing or empty,
        // failPkIds stays an empty list and no row is excluded.
        String failPkIdString = formPlugin.getPageCache().get("failpkid");
        if (!HRStringUtils.isEmpty(failPkIdString)) {
            failPkIds = (List)SerializationUtils.deSerializeFromBase64(failPkIdString);
        }

        int ntfSize = getNtfSize(listSelectedData, failPkIds);

        showConfirmDlg(operationResult, operate, allRowsSize, failSize, ntfSize, formPlugin);
        return true;
    }

    /**
     * Returns how many selected bills match the query: id among the selected keys, cerresult not
     * equal to a single space, isresultnotice true, and id not among the failed keys. For example,
     * with 5 selected, 2 failed, and 2 of the remaining 3 matching, the result is 2, which becomes
     * the dialog's final label.
     */
    private int getNtfSize(ListSelectedRowCollection listSelectedData, List<Object> failPkIds) {
        List<Long> applyBillIdList = new ArrayList<>(listSelectedData.size());
        for (int i = 0; i < listSelectedData.size(); i++) {
            ListSelectedRow selectedRow = listSelectedData.get(i);
            // The cast assumes Long primary keys; any other key type throws ClassCastException
            // here.
            Long applyBillId = (Long)selectedRow.getPrimaryKeyValue();
            applyBillIdList.add(applyBillId);
        }
        QFilter[] qFilters;
        // A separate branch builds the filter set only when failed keys exist, so no "not in"
        // filter is ever built on an empty list.
        if (failPkIds.isEmpty()) {
            qFilters = new QFilter[] {new QFilter("id", "in", applyBillIdList), new QFilter("cerresult", "!=", " "), new QFilter("isresultnotice", "=", true)};
        } else {
            qFilters = new QFilter[] {new QFilter("id", "in", applyBillIdList), new QFilter("cerresult", "!=", " "), new QFilter("isresultnotice", "=", true), new QFilter("id", "not in", failPkIds)};
        }

        // Only "id" is loaded because only the row count is used.
        DynamicObject[] applyBillDbs = this.applyService.queryApplyByFilters("id", qFilters);
        int ntfSize = applyBillDbs.length;
        return ntfSize;
    }

    /**
     * Assembles the confirm dialog. The plugin's view must be a list view because of the cast
     * below. With 10 selected and 3 failed, the fit label is "7" and the no-fit label is "3".
     */
    private void showConfirmDlg(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, int ntfSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        // The total count fills the {0} placeholder of the localized sentence.
        String allNumLbl = ResManager.loadKDString("将要给{0}个员工发送结果通知，其中：", "ResultNoticeFormService_0", "tdc-caqm-business", new Object[]{allRowsSize});
        String fitNumLbl = "" + (allRowsSize - failSize);
        String noFitNumLbl = "" + failSize;
        String excelName = ResManager.loadKDString("结果通知导出详情", "ResultNoticeFormService_1", "tdc-caqm-business", new Object[0]);
        String finalLbl = String.valueOf(ntfSize);
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        // The export rows are built from the view's current selection and the operation's error
        // messages.
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = this.getResultNoticeConfirmPage(allNumLbl, fitNumLbl, noFitNumLbl, excelName, exportDataList, headDataList, finalLbl);
        // The entity id is passed on so the confirm form knows which entity the operation targets.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        // Closing the confirm form calls back into the list plugin under this action id.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "resultnotice_closed"));
        confirmPage.setCaption(ResManager.loadKDString("结果通知", "ResultNoticeFormService_2", "tdc-caqm-business", new Object[0]));
        listView.showForm(confirmPage);
    }

    /**
     * Reuses the common modal parameters and sets the form to open as caqm_cerresultnotice.
     */
    public FormShowParameter getResultNoticeConfirmPage(String allNumLbl, String fitNumLbl, String noFitNumLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String finalLbl) {
        // getCommon takes finalLbl before excelName, which is a different order from this method's
        // own parameters.
        FormShowParameter formShowParameter = this.getCommon(allNumLbl, fitNumLbl, noFitNumLbl, finalLbl, excelName, exportDataList, headDataList);
        formShowParameter.setFormId("caqm_cerresultnotice");
        return formShowParameter;
    }

    /**
     * Opens the form modally with target key "_submaintab_". Every label, the file name and both
     * export lists go in as custom parameters under fixed keys.
     */
    private FormShowParameter getCommon(String allnumLbl, String fitnumLbl, String nofitnumLbl, String finalLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCustomParam("lbl_allnum", allnumLbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumLbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumLbl);
        formShowParameter.setCustomParam("lbl_final", finalLbl);
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        return formShowParameter;
    }

    /**
     * List order sets the export column order, and each key must match a key put into the row maps
     * by createExcelExportData.
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDatalist;
        headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("isoperatersuccess", ResManager.loadKDString("是否允许发送", "ResultNoticeFormService_6", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("失败原因", "ResultNoticeFormService_7", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("resendtip", ResManager.loadKDString("重复发送提示", "ResultNoticeFormService_8", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码", "ResultNoticeFormService_3", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ResultNoticeFormService_4", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "ResultNoticeFormService_5", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("cerstand", ResManager.loadKDString("申请认证标准", "ResultNoticeFormService_13", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("cerlevel", ResManager.loadKDString("申请认证等级", "ResultNoticeFormService_14", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("cerplan", ResManager.loadKDString("认证计划名称", "ResultNoticeFormService_15", "tdc-caqm-business", new Object[0])));
        headDatalist.add(new HRExportHeadObject("cerresult", ResManager.loadKDString("认证结果", "ResultNoticeFormService_16", "tdc-caqm-business", new Object[0])));
        return headDatalist;
    }

    /**
     * Builds one row per bill loaded for the view's selected rows. Each row carries the yes/no
     * allowed flag, failure reasons, resend tip, person name and number, bill number, and
     * certification details.
     */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream().map((selectedRow) -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", pkIds);
        DynamicObject[] bills = this.applyService.queryApplyByFilters("cerresult,cerstatus,person,billno,isresultnotice,cerstand,cerlevel,cerplan", new QFilter[]{idFilter});
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Error and validation messages are grouped by primary key, and several messages for one
        // bill are joined with the system line separator, e.g. "A" and "B" for bill 100 become
        // "A\nB".
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap((opInfo) -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);

        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            // A primitive long is autoboxed to Long here, matching the map's key type.
            String errorMessage = errorInfo.get(billId);
            // A bill with no message is marked as allowed ("是"); otherwise it is marked "否" and
            // its joined messages become the failure reason.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put("isoperatersuccess", ResManager.loadKDString("是", "ResultNoticeFormService_9", "tdc-caqm-business", new Object[0]));
            } else {
                excelRowData.put("isoperatersuccess", ResManager.loadKDString("否", "ResultNoticeFormService_10", "tdc-caqm-business", new Object[0]));
                excelRowData.put("cannotoperatereason", errorMessage);
            }

            boolean isNotification = bill.getBoolean("isresultnotice");
            // The resend tip only appears for bills already flagged as notified; the flag does not
            // change the allowed column.
            if (isNotification) {
                excelRowData.put("resendtip", ResManager.loadKDString("已发送过结果通知", "ResultNoticeFormService_11", "tdc-caqm-business", new Object[0]));
            }

            String cerResult = bill.getString("cerresult");
            // An empty certification result replaces any failure reason set above with this
            // message and leaves the result column empty. A result equal to the pass code shows
            // "通过", and any other non-empty value shows "不通过".
            if (HRStringUtils.isEmpty(cerResult)) {
                excelRowData.put("cannotoperatereason", ResManager.loadKDString("仅可向已有认证结果的员工发送通知", "ResultNoticeFormService_12", "tdc-caqm-business", new Object[0]));
            }else if(CerResultEnum.CER_PASS.getNumber().equals(cerResult)) {
                excelRowData.put("cerresult", ResManager.loadKDString("通过", "ResultNoticeFormService_17", "tdc-caqm-business", new Object[0]));
            }else {
                excelRowData.put("cerresult", ResManager.loadKDString("不通过", "ResultNoticeFormService_18", "tdc-caqm-business", new Object[0]));
            }

            // The standard, level and plan columns show the display name of each referenced
            // object.
            String cerStandName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerstand"));
            excelRowData.put("cerstand", cerStandName);
            String cerLevelName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerlevel"));
            excelRowData.put("cerlevel", cerLevelName);
            String cerPlanName = HRDyObjectPropUtil.getName(bill.getDynamicObject("cerplan"));
            excelRowData.put("cerplan", cerPlanName);
            exportData.add(excelRowData);
        }

        return exportData;
    }


    /**
     * 将确认页返回的发送方式写入操作参数
     * @param returnData
     * @param option
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData must be a Map; if "radiosend" is missing, null is written to the operate
        // variable of the same name.
        Map<String, Object> result = (Map)returnData;
        String radioSend = (String)result.get("radiosend");
        option.setVariableValue("radiosend", radioSend);
    }

}
