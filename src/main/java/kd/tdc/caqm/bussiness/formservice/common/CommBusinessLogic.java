/*
 * Helpers for the certification-arrangement list and form plugins: copying PC message settings
 * onto a bill, resolving the committee member who matches a login user, and building the
 * batch-start confirmation page. The committee lookup works in two steps: getOutCommUserIds
 * collects member ids from an arrangement's examiner entries, and the set-based getCommOrgUserInfo
 * narrows those ids to the given user. getFormShowParameter decides whether to run the batch
 * operation directly, reject it, or show a confirmation page. That page's export rows and headers
 * come from createExcelExportData and createExcelHeadData, which share the same column keys.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.ExternalDataService;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.MessConfigApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;

public class CommBusinessLogic {
    /**
     * Service instances are fetched once, when the class loads, and shared by every static method.
     */
    private static final MessConfigApplicationService messConfigApplicationService =
            ServiceFactory.getService(MessConfigApplicationService.class);

    private static final ArrangeApplicationService ARRANGE_SERVICE
            = ServiceFactory.getService(ArrangeApplicationService.class);

    private static final AppealArrangeApplicationService APPEAL_ARRANGE_SERVICE
            = ServiceFactory.getService(AppealArrangeApplicationService.class);

    private static final Log logger = LogFactory.getLog(CommBusinessLogic.class);

    /**
     * Returns false only when no message config is found; any other outcome returns true,
     * including when setting the fields throws, because that exception is only logged.
     */
    public static boolean getAndSetPcContentTag(DynamicObject dynamicObject, String source) {
        DynamicObject messConfig;
        // Only the source "caqm_cerapplybill" reads the apply config; any other source, including
        // null, reads the appeal config.
        if (HRStringUtils.equals("caqm_cerapplybill", source)) {
            messConfig = messConfigApplicationService.queryMessConfigInfo(dynamicObject);

        } else {
            messConfig = messConfigApplicationService.queryAppealMessConfigInfo(dynamicObject);
        }
        if (HRObjectUtils.isEmpty(messConfig)) {
            return false;
        }
        try {
            Object msgContent = messConfig.get("pccontent_tag");
            if (!HRObjectUtils.isEmpty(msgContent)) {
                dynamicObject.set("msgcontent_tag", msgContent);
            } else {
                // A single space, not null, is written when the config has no PC content; imageurl
                // below is handled the same way.
                dynamicObject.set("msgcontent_tag", " ");
            }

            String imageUrl = messConfig.getString("selectcustompicpc");
            if (HRStringUtils.isNotEmpty(imageUrl)) {
                dynamicObject.set("imageurl", imageUrl);
            } else {
                dynamicObject.set("imageurl", " ");
            }
        } catch (Exception exception) {
            logger.error(exception.getMessage());
        }
        return true;
    }

    /**
     * 获取委员会组织人员信息
     */
    public static Map<String, String> getCommOrgUserInfo(Long cerApplyId, String type, Long bosUserId) {
        // If type is neither "CM" nor "APP" (case-insensitive), or is null, the set stays empty
        // and is still passed to the set-based lookup.
        Set<Long> commUserIds = new HashSet<>(16);
        if ("CM".equalsIgnoreCase(type)) {
            // Both branches load only the id and the examiner entries with their committee-person
            // reference, which is all getOutCommUserIds reads.
            DynamicObject arrangeObj = ARRANGE_SERVICE.queryByApplyId("id,examerentity,examerentity.ctteeper"
                    , cerApplyId
            );
            commUserIds = getOutCommUserIds(arrangeObj, cerApplyId);
        } else if ("APP".equalsIgnoreCase(type)) {
            DynamicObject arrangeObj = APPEAL_ARRANGE_SERVICE.queryByApplyId("id,examerentity,examerentity.ctteeper"
                    , cerApplyId
            );
            commUserIds = getOutCommUserIds(arrangeObj, cerApplyId);
        }
        return getCommOrgUserInfo(commUserIds, bosUserId);
    }

    /**
     * 根据委员人员ID集合和用户ID获取组织人员信息
     */
    public static Map<String, String> getCommOrgUserInfo(Set<Long> cerApplyOutCommUserIds, Long bosUserId) {
        Map<String, String> resultMap = new HashMap<>(3);
        // Both filters must hold: the person id must be among the committee ids and must be linked
        // to the given user.
        DynamicObject[] commOrgUserObjs =
                ExternalDataService.query(
                        "id,name,number,bosuser",
                        new QFilter[]{
                                new QFilter("id", "in", cerApplyOutCommUserIds),
                                new QFilter("bosuser", "=", bosUserId)
                        });
        //没有匹配的人员时返回空结果
        if (commOrgUserObjs == null || commOrgUserObjs.length == 0) {
            // Callers get an empty map, never null, when nothing matches, so they must check for
            // the absent "name" key.
            return resultMap;
        }
        // Only the first matching row is used; any further matches are ignored.
        DynamicObject commOrgUserObj = commOrgUserObjs[0];
        resultMap.put("name", commOrgUserObj.getString("name"));
        resultMap.put("number", commOrgUserObj.getString("number"));
        // Stores the id of the referenced user as a string, read through the "bosuser.id" path.
        resultMap.put("bosuser", commOrgUserObj.getString("bosuser.id"));
        return resultMap;
    }

    /**
     * 获取委员
     */
    public static Set<Long> getOutCommUserIds(DynamicObject arrangeObj, Long cerApplyId) {
        // Returned as an empty set when there is no arrangement or no examiner entry; cerApplyId
        // is not read in this method.
        Set<Long> commUserIdset = new HashSet<>(4);

        if (arrangeObj == null) {
            return commUserIdset;
        }

        DynamicObjectCollection examerentity = arrangeObj.getDynamicObjectCollection("examerentity");
        if (HRCollUtil.isEmpty(examerentity)) {
            return commUserIdset;
        }
        // Entries whose committee-person id reads as 0 are dropped, and collecting into a set
        // merges duplicates. For example, entries with ids 7, 0 and 7 give {7}.
        commUserIdset = examerentity.stream()
                .map(d -> d.getLong("ctteeper.id"))
                .filter(d -> d != 0L)
                .collect(Collectors.toSet());
        return commUserIdset;
    }


    /**
     * 异常信息确认页面
     */
    public static FormShowParameter getFormShowParameter(AbstractListPlugin plugin,
                                                         String closeCallBack,
                                                         BeforeDoOperationEventArgs args,
                                                         String sourceValue,
                                                         DynamicObject[] selectedRowObjs,
                                                         int waitStartCount,
                                                         Map<Long, String> errorInfo) {
        FormShowParameter confirmPage = new FormShowParameter();
        // Runs when every selected row is waiting to start: the batch operation is invoked
        // directly and no page is shown. With no rows selected, both counts are 0, so this branch
        // runs before the check below.
        if (waitStartCount == selectedRowObjs.length) {
            plugin.getView().invokeOperation("batchexam_do");
            return null;
        }

        // No row is startable, so an error notice is shown and the triggering operation is
        // cancelled.
        if (waitStartCount == 0) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("仅可操作状态为“待启动”的数据。",
                            "ExamArrangeList_20", "tdc-caqm-formplugin"));
            args.setCancel(true);
            return null;
        }

        // Mixed case. For example, with 5 rows selected and 3 waiting, the page reports 5 selected
        // and 3 that can continue.
        String allNumLbl = MessageFormat.format(ResManager.loadKDString("共选中{0}条数据，其中：",
                "ExamArrangeList_1", "tdc-caqm-formplugin"), selectedRowObjs.length);
        String fitnumlbl = (waitStartCount) + "";
        String fitlbl = ResManager.loadKDString("条数据符合条件，可继续操作；",
                "ExamArrangeList_2", "tdc-caqm-formplugin");

        // The skipped count is the number of entries in errorInfo, not the number selected minus
        // waitStartCount.
        String nofitnumlbl = errorInfo.size() + "";
        String nofitlbl = ResManager.loadKDString("条数据不符合条件，将为您跳过；",
                "ExamArrangeList_3", "tdc-caqm-formplugin");
        String finallbl = ResManager.loadKDString("确认继续？",
                "ExamArrangeList_4", "tdc-caqm-formplugin");
        String excelName = ResManager.loadKDString("{0}安排确认",
                "ExamArrangeList_5", "tdc-caqm-formplugin", sourceValue);

        // Export rows cover every selected row, including rows that succeeded, so the downloadable
        // sheet lists both outcomes.
        List<Map<String, Object>> exportDataList = createExcelExportData(selectedRowObjs, errorInfo);
        List<HRExportHeadObject> headDataList = createExcelHeadData(ResManager.loadKDString("是否成功启动",
                "ExamArrangeList_9", "tdc-caqm-formplugin"));
        confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl,
                fitnumlbl,
                fitlbl,
                nofitnumlbl,
                nofitlbl,
                finallbl,
                excelName,
                exportDataList,
                headDataList);
        // The close callback sends the page's result back to the plugin under the closeCallBack
        // key, so the plugin can carry on once the user confirms.
        confirmPage.setCloseCallBack(new CloseCallBack(plugin, closeCallBack));
        confirmPage.setCaption(ResManager.loadKDString("启动{0}安排",
                "ExamArrangeList_6", "tdc-caqm-formplugin", sourceValue));
        // The page is shown here and also returned; the null returns above mean no page was
        // opened.
        plugin.getView().showForm(confirmPage);
        return confirmPage;
    }


    /**
     * 构建批量操作结果导出数据
     */
    public static List<Map<String, Object>> createExcelExportData(DynamicObject[] bills, Map<Long, String> errorInfo) {
        // Each row map uses the same keys as the headers built in createExcelHeadData, so each
        // value lands in its column.
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("person", bill.getString("person.name"));
            excelRowData.put("personnum", bill.getString("person.number"));
            excelRowData.put("org", bill.getString("org.name"));
            // The department is read through the bill's cerapply reference; if it is missing, the
            // adminorg key is left out and that cell stays empty.
            DynamicObject adminOrg = bill.getDynamicObject("cerapply.department");
            if (adminOrg != null) {
                excelRowData.put("adminorg", adminOrg.getString("name"));
            }
            excelRowData.put("cerstand", bill.getString("cerstand.name"));
            excelRowData.put("cerlevel", bill.getString("cerlevel.name"));

            long billId = bill.getLong("id");
            // The primitive id is boxed to a Long, which matches errorInfo's Long keys. Rows with
            // no entry get a null reason.
            String errorMessage = errorInfo.get(billId);
            excelRowData.put("excelreason", errorMessage);
            // A null or empty error message marks the row as successful; any non-empty message
            // marks it as failed.
            String isSuccess = HRStringUtils.isEmpty(errorMessage) ?
                    ResManager.loadKDString("是", "ExamArrangeList_7", "tdc-caqm-formplugin")
                    : ResManager.loadKDString("否",
                    "ExamArrangeList_8", "tdc-caqm-formplugin");
            excelRowData.put("isdosuccess", isSuccess);
            exportData.add(excelRowData);
        }
        return exportData;
    }

    /**
     * 构建批量操作结果导出数据头部
     */
    public static List<HRExportHeadObject> createExcelHeadData(String isDo) {
        // The caller-supplied caption heads the success column; every other caption comes from the
        // resource bundle, and each key matches a row-map key.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("isdosuccess", isDo));
        headDatalist.add(new HRExportHeadObject("excelreason", ResManager.loadKDString("失败原因",
                "ExamArrangeList_10", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("person", ResManager.loadKDString("员工姓名",
                "ExamArrangeList_11", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("personnum", ResManager.loadKDString("工号",
                "ExamArrangeList_12", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("org", ResManager.loadKDString("人才管理组织",
                "ExamArrangeList_13", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("adminorg", ResManager.loadKDString("部门",
                "ExamArrangeList_14", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("cerstand", ResManager.loadKDString("申请认证标准",
                "ExamArrangeList_15", "tdc-caqm-formplugin")));
        headDatalist.add(new HRExportHeadObject("cerlevel", ResManager.loadKDString("申请认证等级",
                "ExamArrangeList_16", "tdc-caqm-formplugin")));
        return headDatalist;
    }
}
