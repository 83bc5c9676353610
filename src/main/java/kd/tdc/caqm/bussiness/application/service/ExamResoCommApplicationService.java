/*
 * Shared helpers for resolution forms, built around a custom control that shows capability items
 * and their resolution results. loadRequireResoItems reads the bill's item entries into an item-id
 * to option map and finds the assessment form required for the bill's standard and level. It
 * caches that form's id in the page cache and feeds buildResoCusCtrlData, which builds per-group
 * item maps plus column definitions from getFieldList. handleCustomEvent processes the control's
 * events. Its changeCurrentValue case reads the cached form id, checks the value through getValue
 * and writes it into matching itemresoentry rows, so loadRequireResoItems must already have run on
 * the same page. showCerResoDetail and showAppResoDetail open the same read-only modal detail form
 * with different tags.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService;
import kd.tdc.caqm.bussiness.formservice.CaqmFormService;
import kd.tdc.caqm.bussiness.formservice.appeal.AssessFormFromService;
import kd.tdc.caqm.bussiness.formservice.common.CerStandardInfoService;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.bo.qualistandard.CapItemInfo;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 决议表单的共享方法
 */
public class ExamResoCommApplicationService {
    /**
     * Instance field from ServiceFactory, used here only to open a capability item's detail view.
     */
    private final CaqmFormService FORM_SERVICE = ServiceFactory.getService(CaqmFormService.class);


    /**
     * 加载决议依据能力项
     */
    public void loadRequireResoItems(AbstractFormPlugin plugin, DynamicObject resoBill) {
        // With no item entries, the control and its tip panel are hidden and no assessment form is
        // looked up or cached.
        DynamicObjectCollection itemResoEntry = resoBill.getDynamicObjectCollection("itemresoentry");
        if(itemResoEntry.isEmpty()){
            plugin.getView().setVisible(Boolean.FALSE, "customcontrolap", "itemtipflex");
            return;
        }
        
        //将分录字段的关联的能力项的决议和评估表单的能力项相匹配
        //key:能力资源-id
        final Map<Long, String> itemResoResMap = itemResoEntry.stream().collect(Collectors.toMap(e -> HRDyObjectPropUtil.getId(e.getDynamicObject("resoitem")), e -> e.getString("option")));

        final Long standId = resoBill.getLong("cerstand.id");
        final Long levelId = resoBill.getLong("cerlevel.id");
        // The requirement entity for this standard and level supplies the assessment form, whose
        // review type and options drive the control.
        DynamicObject requireEntityObj = new QualiStandardDomainService().queryQualiRequireEntity(standId, levelId);
        final DynamicObject assessForm = requireEntityObj.getDynamicObject("assessform");
        // The id is cached as a string so that later changeCurrentValue events can validate edits
        // without reloading the requirement.
        plugin.getPageCache().put("assessFormId", assessForm.getString("id"));

        final String billStatus = resoBill.getString("billstatus");

        // The open status of the form is compared by its numeric value against the VIEW value.
        final int operateStatus = plugin.getView().getFormShowParameter().getStatus().getValue();
        //单据状态为暂存并且不是查看状态为可编辑
        final boolean editStatus = HRStringUtils.equals(billStatus, "A") && operateStatus != OperationStatus.VIEW.getValue();
        final List<Map<String, Object>> res = this.buildResoCusCtrlData(standId, levelId, assessForm, editStatus, itemResoResMap);
        // The control receives a map with "data", the group list, and "pageStatus".
        final Map<String, Object> map = new HashMap<>(16);
        map.put("data", res);
        //查看状态传 view，否则传 edit
        map.put("pageStatus", operateStatus == OperationStatus.VIEW.getValue() ? "view" : "edit");
        CustomControl customControl = plugin.getControl("customcontrolap");
        customControl.setData(map);
    }

    /**
     * 构建自定义控件数据
     * @param standId 证书标准id
     * @param levelId 专业等级id
     * @param assessForm 评估表单对象
     * @param editStatus 单据状态为暂存并且不是查看状态
     * @param itemResoResMap 映射关系
     * @return 各能力项分组的控件数据
     */
    public List<Map<String, Object>> buildResoCusCtrlData(Long standId, Long levelId, DynamicObject assessForm, boolean editStatus, Map<Long, String> itemResoResMap) {

        // The review type decides which result field the control uses.
        final String reviewType = assessForm.getString("reviewtype");
        //评估类型为 10 或 20 时使用 selfAssRes，否则使用 selfAssResType
        final String type = CommUtils.anyMatchStr(reviewType, new String[]{"10", "20"}) ? "selfAssRes" : "selfAssResType";

        //拼综合评估结果的key
        String reviewTypeMapkey = editStatus || "selfAssResType".equals(type) ? "reviewType" : "reviewTypeValue";

        // The formatted option map is built once from the assessment form and reused for every
        // item.
        final Map<String, Object> formatReviewMap = AssessFormFromService.commonFormatReviewType(assessForm.getString("id"));

        //查询需审核人评估的资质能力分录
        final List<CapGroupInfo> capGroupInfoList = CerStandardInfoService.queryQualiCapRankEntry(standId, levelId, "isexaminerassess");
        // Groups are mapped one by one into the control's format, keeping the order in which they
        // were returned.
        return capGroupInfoList.stream().map(capGroupInfoToMap(editStatus, type, reviewTypeMapkey, formatReviewMap, itemResoResMap)).collect(Collectors.toList());
    }

    /**
     * 能力资源中数据转前端需要格式的数据.
     * @param editStatus 单据状态为暂存并且不是查看状态true
     * @param type 能力项评估结果字段名称code
     * @param reviewTypeMapkey 综合评估结果字段名称code
     * @param formatReviewMap 评估表单的不同评估类型存储的取值项和选项值的json对象
     * @param itemResMap 决议分录中能力项-评估结果映射关系
     * @return 能力项分组转换函数
     */
    private Function<CapGroupInfo, Map<String, Object>> capGroupInfoToMap(boolean editStatus, String type, String reviewTypeMapkey, Map<String, Object> formatReviewMap, Map<Long, String> itemResMap) {
        // The returned function captures the mode flags, field keys and result map, so every group
        // is built under the same settings.
        return groupInfo -> {
            Map<String, Object> groupMap = new HashMap<>(16);
            groupMap.put("topGroupName", groupInfo.getCapacityGroupName());
            groupMap.put("topGroupNumber", groupInfo.getCapacityGroupName());
            // Ids are placed in the payload as strings.
            groupMap.put("topGroupId", String.valueOf(groupInfo.getCapacityGroupId()));
            //能力项分组类型
            final String rootGroupType = groupInfo.getType();
            //组内的能力项
            final List<CapItemInfo> capItems = groupInfo.getCapItemInfos();
            final List<Map<String, Object>> capItemList = capItems.stream().map(capItem -> {
                Map<String, Object> capItemMap = new HashMap<>(16);
                final Long capItemId = capItem.getCapItemId();
                capItemMap.put("itemId", String.valueOf(capItemId));
                capItemMap.put("itemName", capItem.getCapItemName());
                capItemMap.put("itemNumber", capItem.getCapItemName());
                capItemMap.put("itemGroupLongName", capItem.getGroupInheritPathName());
                //分组类型为 1 时取分录上的定义和等级
                if ("1".equals(rootGroupType)) {
                    capItemMap.put("defination", capItem.getCapItemEntryDefinition());
                    capItemMap.put("applyLevel", capItem.getCapItemEntryName());
                } else {
                    capItemMap.put("defination", capItem.getCapItemDefinition());
                }

                // itemRes is null when the item has no resolution entry; the formatters receive
                // the null as it is.
                String itemRes = itemResMap.get(capItemId);

                // The condition matches the one that chose reviewTypeMapkey, so each item's key
                // equals the result column's code.
                if (editStatus || "selfAssResType".equals(type)) {
                    capItemMap.put("reviewType", AssessFormFromService.examFormatReviewType(formatReviewMap, itemRes));
                } else {
                    //非编辑状态取评估结果的展示值
                    capItemMap.put("reviewTypeValue", AssessFormFromService.examFormatReviewTypeValue(formatReviewMap, itemRes));
                }
                // selfAssResType items additionally carry the employee's self-assessment result
                // level under that key.
                if ("selfAssResType".equals(type)) {
                    // 员工自评结果的等级
                    capItemMap.put("selfAssResType", AssessFormFromService.empFormatReviewType(formatReviewMap, itemRes));
                }
                return capItemMap;
            }).collect(Collectors.toList());
            groupMap.put("capItems", capItemList);
            // An empty selfRes means the employee self-assessment column group is never added
            // here, and isReso true gives the result column its comprehensive-result label.
            groupMap.put("fieldList", this.getFieldList(rootGroupType, "", type, reviewTypeMapkey, true));
            return groupMap;
        };
    }


    /**
     * 评估结果字段记录描述
     */
    public List<Map<String, Object>> getFieldList(String topGroupType, String selfRes, String type, String reviewTypeMapkey, boolean isReso) {
        // All column labels are localized through ResManager resource keys in the
        // tdc-caqm-business project.
        String itemGroupLongName = ResManager.loadKDString("能力素质维度", "ExamResoCommApplicationService_0", "tdc-caqm-business", new Object[0]);
        String itemName = ResManager.loadKDString("能力素质项", "ExamResoCommApplicationService_1", "tdc-caqm-business", new Object[0]);
        String applyLevel = ResManager.loadKDString("目标等级", "ExamResoCommApplicationService_2", "tdc-caqm-business", new Object[0]);
        String defination = ResManager.loadKDString("定义", "ExamResoCommApplicationService_9", "tdc-caqm-business", new Object[0]);
        String levelDefination = ResManager.loadKDString("目标等级定义", "ExamResoCommApplicationService_3", "tdc-caqm-business", new Object[0]);
        // Mutable copies are needed because level and result columns are appended to these lists.
        List<String> nameArr = new ArrayList<>(Arrays.asList(itemGroupLongName, itemName));
        List<String> codeArr = new ArrayList<>(Arrays.asList("itemGroupLongName", "itemName"));
        // Group type "1" gets target-level and target-level-definition columns with codes
        // applyLevel and defination; other types get a single definition column. These codes match
        // the item map keys set in capGroupInfoToMap.
        if (HRStringUtils.equals(topGroupType, "1")) {
            nameArr.add(applyLevel);
            nameArr.add(levelDefination);
            codeArr.addAll(Arrays.asList("applyLevel", "defination"));
        } else {
            nameArr.add(defination);
            codeArr.add("defination");
        }
        List<Map<String, Object>> mapList = buildNameCodeMapList(nameArr, codeArr);

        // The self-assessment group is nested under the code selfAssess, with children coded by
        // the given type, selfAssSum and fileNum.
        if (HRStringUtils.isNotEmpty(selfRes)) {
            Map<String, Object> selfMap = new HashMap<>(16);
            selfMap.put("name", ResManager.loadKDString("员工自评", "ExamResoCommApplicationService_4", "tdc-caqm-business", new Object[0]));
            selfMap.put("code", "selfAssess");
            String selfAssRes = ResManager.loadKDString("员工自评结果", "ExamResoCommApplicationService_5", "tdc-caqm-business", new Object[0]);
            String selfAssSum = ResManager.loadKDString("个人总结", "ExamResoCommApplicationService_6", "tdc-caqm-business", new Object[0]);
            String fileNum = ResManager.loadKDString("补充材料", "ExamResoCommApplicationService_7", "tdc-caqm-business", new Object[0]);
            List<String> selfFieldNameArr = Arrays.asList(selfAssRes, selfAssSum, fileNum);
            List<String> selfFieldCodeArr = Arrays.asList(type, "selfAssSum", "fileNum");
            selfMap.put("children", buildNameCodeMapList(selfFieldNameArr, selfFieldCodeArr));
            mapList.add(selfMap);
        }
        // The result column always comes last, and its code is reviewTypeMapkey so that it lines
        // up with the item keys.
        Map<String, Object> map = new HashMap<>();
        String value = ResManager.loadKDString("评价结果", "ExamResoCommApplicationService_8", "tdc-caqm-business", new Object[0]);
        if (isReso) {
            value = ResManager.loadKDString("综合评估结果", "ExamResoCommApplicationService_10", "tdc-caqm-business", new Object[0]);
        }
        map.put("name", value);
        map.put("code", reviewTypeMapkey);
        mapList.add(map);
        return mapList;
    }

    /**
     * Names and codes are paired by index, so codeArr must be at least as long as nameArr.
     */
    private List<Map<String, Object>> buildNameCodeMapList(List<String> nameArr, List<String> codeArr) {
        List<Map<String, Object>> mapList = new ArrayList<>(10);
        for (int i = 0; i < nameArr.size(); i++) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("name", nameArr.get(i));
            map.put("code", codeArr.get(i));
            mapList.add(map);
        }
        return mapList;
    }


    /**
     * 判断值是否正确有效
     */
    public String getValue(String value, Long assessFormId) {
        // Empty input yields null, which clears the option when written back.
        if (HRStringUtils.isEmpty(value)) {
            return null;
        }
        //查询评估表单的取值范围
        final DynamicObject assessForm = AssessFormApplicationService.getInstance().queryOneById("", assessFormId);
        final String reviewType = assessForm.getString("reviewtype");
        // Only review type "20" is range-checked; values of any other type are returned unchanged.
        if (HRStringUtils.equals(reviewType, "20")) {
            int low = assessForm.getInt("rangelow");
            int high = assessForm.getInt("rangehigh");
            //value为空,则不处理
            if ("-".equals(value)) {
                return null;
            }
            // The value is parsed as a BigDecimal, so non-numeric text throws
            // NumberFormatException. With a range of 1 to 5, "6" returns null, while "3.5" is
            // returned unchanged because both bounds are inclusive.
            BigDecimal newValueBig = new BigDecimal(value);
            //判断value值是否在范围内，若不在,则清空
            if (newValueBig.compareTo(new BigDecimal(low)) < 0 || newValueBig.compareTo(new BigDecimal(high)) > 0) {
                return null;
            }
        }
        return value;
    }

    /**
     * 查看审核决议视图
     * @param formView 当前视图
     * @param resoBillId 决议单id
     */
    public void showCerResoDetail(IFormView formView, long resoBillId) {
        // The apply tag marks the detail view as a certification resolution.
        this.showResoDetail(formView, resoBillId, "reso_detail_tag_apply");
    }

    /**
     * 查看申诉决议视图
     * @param formView 当前视图
     * @param resoBillId 决议单id
     */
    public void showAppResoDetail(IFormView formView, long resoBillId) {
        // The appeal tag marks the detail view as an appeal resolution.
        this.showResoDetail(formView, resoBillId, "reso_detail_tag_appeal");
    }

    /**
     * Opens the caqm_arrangedetail form as a modal in view status, passing the resolution bill id
     * and the detail tag as custom parameters.
     */
    private void showResoDetail(IFormView formView, long resoBillId, String exDetailTag) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("决议详情", "ExamResoCommApplicationService_11", "tdc-caqm-business", new Object[0]));
        formShowParameter.setCustomParam("exdetail_tag", exDetailTag);
        formShowParameter.setFormId("caqm_arrangedetail");
        formShowParameter.setCustomParam("id", resoBillId);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formView.showForm(formShowParameter);
    }

    /**
     * 事件触发
     * @param e 事件
     * @param plugin 表单插件
     */
    public void handleCustomEvent(CustomEventArgs e, AbstractFormPlugin plugin) {
        String eventName = e.getEventName();
        // Event names other than the two handled cases are ignored.
        switch (eventName) {
            // 查看能力项信息
            case "viewItemDetail":
                // The event args are the capability item id as a decimal string.
                FORM_SERVICE.showItemDetail(Long.parseLong(e.getEventArgs()), plugin.getView());
                break;
            case "changeCurrentValue":
                //修改评估结果
                final Map<String, String> valueMap = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
                final String itemId = MapUtils.getString(valueMap, "itemId");
                final String value = MapUtils.getString(valueMap, "value");
                // This relies on the id cached by loadRequireResoItems; without it, Long.parseLong
                // fails on a missing value.
                final String assessFormId = plugin.getPageCache().get("assessFormId");
                // An invalid or out-of-range value becomes null, so the matching rows' option is
                // cleared rather than left stale.
                String trueValue = this.getValue(value, Long.parseLong(assessFormId));
                final DynamicObjectCollection examEntry = plugin.getView().getModel().getEntryEntity("itemresoentry");
                // Rows are matched by comparing resoitem.id as a string with itemId, and every
                // matching row is updated.
                examEntry.stream().filter(row-> HRStringUtils.equals(row.getString("resoitem.id"), itemId)).forEach(row-> row.set("option", trueValue));
                break;
            default:
                break;
        }
    }

}
