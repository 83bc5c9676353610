/*
 * Builds and restyles parts of the qualification certification application form for a form plugin.
 * The self-assessment view loads an application's self-assessment entries, matches them to the
 * ability items of its standard and level, and formats each stored rating through the assessment
 * form's review type. It then serializes the result into a child form shown in a container. The
 * appeal methods read the first appeal record for an application to fill the handler, result and
 * opinion labels and to colour them by status. The rest are small helpers that push style, caption
 * or visibility changes to the plugin's view through updateControlMetadata.
 */
package kd.tdc.caqm.bussiness.formservice.cerapply;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.ApplyApplicationService;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.ResoApplicationService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineArrangeEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ResolutionResultEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ResolutionStatusEnum;
import kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService;
import kd.tdc.caqm.bussiness.formservice.CaqmEntitySafeValue;
import kd.tdc.caqm.bussiness.formservice.CaqmFormService;
import kd.tdc.caqm.bussiness.formservice.common.CerStandardInfoService;
import kd.tdc.caqm.bussiness.utils.CommonUtils;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.enums.assessform.AssessFormDecimalScaleEnum;
import kd.tdc.caqm.common.enums.assessform.AssessFormTypeEnum;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * 资格认证申请form函数
 *
 */
public class CerApplyFormService {

    /**
     * The application services are looked up once when the class loads and are shared by every
     * static method here.
     */
    private static final ApplyApplicationService APPLY_SERVICE = ServiceFactory.getService(ApplyApplicationService.class);
    private static final ResoApplicationService RESO_SERVICE = ServiceFactory.getService(ResoApplicationService.class);
    private static final ArrangeApplicationService ARRANGE_SERVICE = ServiceFactory.getService(ArrangeApplicationService.class);
    private static final Log LOG = LogFactory.getLog(CerApplyFormService.class);
    private static final CaqmFormService FORM_SERVICE = ServiceFactory.getService(CaqmFormService.class);


    /**
     * 自评结果查看
     *
     * @return
     */
    public static boolean showSelfAssEntity(Long applyId, boolean curActIsSelfAsses, AbstractFormPlugin plugin, String flexKey) {
        // Loads the application with its header references and self-assessment entry fields; an
        // unknown id gives null, and then no view is shown.
        DynamicObject applyDynObj = APPLY_SERVICE.queryApplyById("id,cerstand,cerlevel,attachmentfield,selfassentry,selfassentry.abilityitem,selfassentry.goallevel,selfassentry.ratingresult,selfassentry.selfsummary,selfassentry.selfassres,selfassentry.selfassresvalue,selfassentry.ranknum", applyId);
        if (applyDynObj == null) {
            return false;
        }
        // Indexes the entries by ability item id; Collectors.toMap throws IllegalStateException if
        // two entries carry the same ability item.
        Map<Long, DynamicObject> examratingresult = applyDynObj.getDynamicObjectCollection("selfassentry").stream().collect(Collectors.toMap(k -> k.getLong("abilityitem.id"), v -> v));
        // An application with no self-assessment entries shows nothing and reports false to the
        // caller.
        if (CollectionUtils.isEmpty(examratingresult)) {
            return false;
        }



        Long standId = applyDynObj.getLong("cerstand.id");
        Long levelId = applyDynObj.getLong("cerlevel.id");
        // 资格模型能力项页签信息
        List<CapGroupInfo> capGroupInfoList = CerStandardInfoService.queryQualiCapRankEntry(standId, levelId,"isselfassess");
        //获取评定表信息
        DynamicObject requireEntityObj =new QualiStandardDomainService().queryQualiRequireEntity(standId, levelId);
        // The assessment form decides which entry field holds the self rating and how that rating
        // is rendered.
        DynamicObject assessForm=requireEntityObj.getDynamicObject("assessform");
        String selfField="";
        //评定表为空时不取自评字段
        if(!HRObjectUtils.isEmpty(assessForm)){
            String reviewType = assessForm.getString("reviewtype");
            selfField = AssessFormTypeEnum.getEnumByReviewType(reviewType).getSelfField();
        }

        // Copied into a final local so the lambda below can read it.
        final String finalSelfField=selfField;
        capGroupInfoList.stream()
                .flatMap(group -> group.getCapItemInfos().stream())
                .forEach(itemInfo -> {
                            // Ability items that have no matching self-assessment entry are left
                            // without an entity value.
                            DynamicObject selfAssObj = examratingresult.get(itemInfo.getCapItemId());
                            if (selfAssObj != null) {
                                Map<String, Object> map = new HashMap<>(10);
                                //获取自评结果有无值

                                if(HRStringUtils.isNotEmpty(finalSelfField)){
                                    String selfassresValue = selfAssObj.getString(finalSelfField);
                                    // When the current activity is the self-assessment itself, the
                                    // rating is blanked and the formatter is not called, so the
                                    // map gets no reviewType or value keys.
                                    String selfassres=curActIsSelfAsses?"":formatSelfOrExamTextShow(assessForm,selfassresValue,map,curActIsSelfAsses);
                                    map.put("selfassres", selfassres);
                                }

                                // The summary and attachments are hidden in the same way during
                                // the self-assessment activity.
                                String selfsummary=curActIsSelfAsses?"":selfAssObj.getString("selfsummary");
                                map.put("selfsummary", selfsummary);
                                // Attachment ids of 0 are dropped, so attachmentfieldNum counts
                                // only real attachments.
                                List<Long> attachmentIds = selfAssObj.getDynamicObjectCollection("attachmentfield")
                                                .stream().map(d -> d.getLong("fbasedataid_id")).filter(id -> id != 0L).collect(Collectors.toList());
                                attachmentIds=curActIsSelfAsses?Lists.newArrayList():attachmentIds;
                                map.put("attachmentfield", attachmentIds);
                                map.put("attachmentfieldNum",attachmentIds.size());
                                itemInfo.setEntityValue(map);
                            }
                        });
        FlexPanelAp allItemsPanel = CerStandardInfoService.newFlexPanelAp(flexKey);
        Map<String, Object> customMap = new HashMap<>(2);
        customMap.put("pagesource", "caqm_selfassess");
        // The group list is serialized only after the loop, so the entity values set on each item
        // travel to the child form.
        customMap.put("data", SerializationUtils.serializeToBase64(capGroupInfoList));
        // The child view form opens inside the new panel's key as its container, and the panel's
        // control metadata is pushed to the view right after.
        FORM_SERVICE.commShowForm("caqm_empselfassview", customMap, plugin, OperationStatus.VIEW, ShowType.InContainer,
                null, allItemsPanel.getKey(), new FormShowParameter());
        plugin.getView().updateControlMetadata(allItemsPanel.getKey(), allItemsPanel.createControl());
        return true;
    }

    /**
     * 转换数据格式,显示自评和考评评定结果
     * @param assessForm 评定表
     * @param value     评定值
     * @param assessNameAndValueMap 评定表key-value格式
     * @return
     */
    public static String formatSelfOrExamTextShow(DynamicObject assessForm,String value,Map<String, Object> assessNameAndValueMap,boolean curActIsSelfAsses) {
        // An empty value returns "" at once and leaves the map untouched.
        if(HRStringUtils.isEmpty(value)){
            return "";
        }
        String reviewType = assessForm.getString("reviewtype");
        // The review type is recorded first so the receiving page knows how to read the other
        // keys.
        assessNameAndValueMap.put("reviewType",reviewType);

        DynamicObjectCollection formTagCollection = assessForm.getDynamicObjectCollection("entryentity");
        String valueText="";
        LOG.info("CerApplyFormService-formatSelfTextShow-value="+value);
        switch(reviewType)
        {
            // Current-grade type: the value is a 1-based position in the form's tag entries, so
            // "2" reads entry index 1. Its scoretag becomes the text, and its entryboid becomes
            // both "value" and "currentValue".
            case "10":
                // 现行档次
                if (!HRStringUtils.isEmpty(value) && !HRCollUtil.isEmpty(formTagCollection)){
                    // 用下标取值
                   DynamicObject dynamicObject =formTagCollection.get(Integer.parseInt(value)-1);
                    if (!HRObjectUtils.isEmpty(dynamicObject)){
                        valueText = curActIsSelfAsses?"":dynamicObject.getString("scoretag");
                        assessNameAndValueMap.put("name",valueText);
                        assessNameAndValueMap.put("value",dynamicObject.getLong("entryboid"));
                        assessNameAndValueMap.put("currentValue",dynamicObject.getLong("entryboid"));
                    }
                }
                break;
            // Star type: "3" with five tags gives index 2, the third tag's scoretag as text, and
            // "3" again for "value" and "currentValue" after the pre-increment. Values such as "0"
            // or "6" fail the bounds check and add nothing.
            case "30":
                // 星级数据
                Integer index=0;
                if (!StringUtils.isEmpty(value)){
                    index=Integer.parseInt(value)-1;
                }
                if (!HRCollUtil.isEmpty(formTagCollection)&&index<formTagCollection.size()&&index>=0){
                    valueText=curActIsSelfAsses?"":formTagCollection.get(index).getString("scoretag");
                    assessNameAndValueMap.put("name",valueText);
                    assessNameAndValueMap.put("value",(++index).toString());
                    assessNameAndValueMap.put("currentValue",index.toString());
                    // starEntry maps every tag name to its 1-based position as a string. If two
                    // tags share a name, the later position overwrites the earlier one.
                    Map<String, String> starNameMap = new HashMap<>(formTagCollection.size());
                    for (int i=0;i<formTagCollection.size();i++){
                        starNameMap.put(formTagCollection.get(i).getString("scoretag"),String.valueOf(i+1));
                    }
                    assessNameAndValueMap.put("starEntry",SerializationUtils.serializeToBase64(starNameMap));
                }
                break;
            // Score type: the name that the decimal-scale enum returns for the form's "decimal"
            // setting is parsed as the scale, and it falls back to 0 when missing.
            case "20":
                String decimal= AssessFormDecimalScaleEnum.getNameByValue(assessForm.getString("decimal"));
                if (null == decimal || "".equals(decimal)){
                    decimal="0";
                }
                if (null == value || "".equals(value)){
                    value="0";
                }
                LOG.info("CerApplyFormService-formatSelfTextShow-decimal="+decimal);
                assessNameAndValueMap.put("decimal",Integer.valueOf(decimal));
                // The score range sent to the page runs from 0 to Integer.MAX_VALUE.
                assessNameAndValueMap.put("scoreLow",0);
                assessNameAndValueMap.put("scoreHigh",Integer.MAX_VALUE);
                // The score is truncated toward negative infinity, not rounded. With a scale of 2,
                // "7.899" shows as "7.89".
                valueText=curActIsSelfAsses?"":new BigDecimal(value).setScale(Integer.parseInt(decimal), RoundingMode.FLOOR).toString();
                assessNameAndValueMap.put("currentValue",new BigDecimal(value).setScale(Integer.parseInt(decimal), RoundingMode.FLOOR));
                break;
            // Any other review type returns "" with only reviewType added to the map.
            default:
        }
        LOG.info("CerApplyFormService-formatSelfTextShow-valueText="+valueText);
        return valueText;
    }

    /**
     * 设置边距
     *
     * @param plugin
     * @param marginRight
     * @param controlName
     */
    public static void dynamicSetMargin(AbstractFormPlugin plugin, String marginRight, String controlName) {
        // Builds the nested metadata {"s":{"m":{"r":marginRight}}}, which sets only the right
        // margin of the named control.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> s = new HashMap<>();
        Map<String, Object> m = new HashMap<>();
        m.put("r", marginRight);
        s.put("m", m);
        map.put("s", s);
        plugin.getView().updateControlMetadata(controlName, map);

    }

    /**
     * 设置边框色和文字色
     *
     * @param plugin
     * @param controlName
     * @param borderColor
     * @param ForeColor
     */
    public static void setBorderColorAndForeColor(AbstractFormPlugin plugin, String controlName, String borderColor, String ForeColor) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> s = new HashMap<>();
        Map<String, Object> b = new HashMap<>();

        // Joins the prefix and the colour, so "#FF0000" gives "1px_solid_#FF0000", and applies it
        // to all four border sides.
        String borderStyle = CommUtils.appendStr("1px_solid_", borderColor);
        b.put("l", borderStyle);
        b.put("r", borderStyle);
        b.put("t", borderStyle);
        b.put("b", borderStyle);
        s.put("b", b);
        map.put("s", s);
        // "fc" carries the text colour alongside the border style in the same update.
        map.put("fc", ForeColor);
        plugin.getView().updateControlMetadata(controlName, map);
    }

    /**
     * 动态设置判定结果样式
     *
     * @param plugin
     * @param fontColor
     * @param bgColor
     * @param cstyles
     */
    public static void dynamicSetColor(AbstractFormPlugin plugin, String fontColor, String bgColor, String cstyles, String controlName) {
        // Only non-empty arguments become keys, so a null or empty colour or style is left out of
        // the update entirely.
        Map<String, Object> colorMap = new HashMap<>();
        if (HRStringUtils.isNotEmpty(fontColor)) {
            colorMap.put("fc", fontColor);
        }
        if (HRStringUtils.isNotEmpty(bgColor)) {
            colorMap.put("bc", bgColor);
        }
        if (HRStringUtils.isNotEmpty(cstyles)) {
            colorMap.put("cstyles", cstyles);
        }

        plugin.getView().updateControlMetadata(controlName, colorMap);
    }

    /**
     * 改变分录字体颜色
     *
     * @param plugin
     * @param entityEntityColl
     * @param entryEntityKey
     */
    public static void changeEntryEntityColor(AbstractFormPlugin plugin, DynamicObjectCollection entityEntityColl, String entryEntityKey, String compareRst, String compareFiled, String rgbColor) {
        // The grid is found by the entry key, so entryEntityKey must name a grid control on the
        // view.
        AbstractGrid grid = plugin.getView().getControl(entryEntityKey);
        List<CellStyle> csList = new ArrayList<>();
        // Row numbers come from positions in the collection, so the collection must be in the
        // grid's row order.
        for (int i = 0; i < entityEntityColl.size(); i++) {
            String result = entityEntityColl.get(i).getString(compareFiled);
            // Rows whose field value equals compareRst get the colour; a null field value never
            // matches.
            if (compareRst.equals(result)) {
                CellStyle cs = new CellStyle();
                cs.setForeColor(rgbColor);
                cs.setFieldKey(compareFiled);
                cs.setRow(i);
                csList.add(cs);
            }
        }
        // All collected styles are sent in one call, even when the list is empty.
        grid.setCellStyle(csList);
    }


    /**
     * 呈现申诉结果
     *
     * @param applyId
     */
    public static void showApplyResolution(AbstractFormPlugin plugin, long applyId, Map<String, String> controlMap) {
        // Only the first appeal record returned for the application is used; with none, the labels
        // are left as they are.
        DynamicObject[] resyDy = RESO_SERVICE.queryDatasByBillNo("id,resoresult,cerapply,resostatus,handler,opinion,examschedule.cergroup,billstatus", applyId);
        if (ArrayUtils.isEmpty(resyDy)) {
            return;
        }
        // 获取当前申诉评委且增加申诉评委名称缓存
        DynamicObject bosUserObj = resyDy[0].getDynamicObject("handler");
        // The handler label reads "name number", and the name is also cached under
        // "currentResoerName" for later use by the page.
        Map<String, String> judgeInfo = ARRANGE_SERVICE.getJudgeInfo(applyId, bosUserObj, "CM");
        String handler = CommUtils.appendStr(judgeInfo.get("name"), " ", judgeInfo.get("number"));
        CommonUtils.setLableVal(controlMap.get("handler"), handler, plugin.getView());
        plugin.getView().getPageCache().put("currentResoerName", judgeInfo.get("name"));

        //申诉结果判定
        String resoerStatus = resyDy[0].getString("resostatus");
        String examinStatus = CaqmEntitySafeValue.getString(plugin, "examinestatus");

        //申述结果页面样式设施
        plugin.getView().setVisible(Boolean.TRUE, new String[]{"changeresoer"});

        // A finished or stopped appeal fills the result and opinion labels. If the result is
        // empty, the result label and colours are skipped, but the opinion is still set.
        if (ResolutionStatusEnum.RESOLUTION_DONE.getNumber().equals(resoerStatus) || ResolutionStatusEnum.RESOLUTION_STOP.getNumber().equals(resoerStatus)) {
            if (HRStringUtils.isNotEmpty(resyDy[0].getString("resoresult"))) {
                // PASS gets green text and a light green panel; any other non-empty result is
                // shown as a fail in red.
                if (ResolutionResultEnum.PASS.getNumber().equals(resyDy[0].get("resoresult"))) {
                    CommonUtils.setLableVal(controlMap.get("resoresult"), ResManager.loadKDString("通过", "ResolutionResultEnum_0", "tdc-caqm-business"), plugin.getView());
                    dynamicSetColor(plugin, null, "#F2FFF5", "eyJ0eXBlIjowLCJjb250ZW50IjoiJCAge1xuYm94LXNoYWRvdzogMHB4IDJweCA0cHggMXB4IHJnYmEoMjI1LDI0NywyMzAsMSk7XG7CoH1cbiJ9", controlMap.get("resultflex"));
                    dynamicSetColor(plugin, "#1ba854", null, null, controlMap.get("resoresult"));
                } else {
                    CommonUtils.setLableVal(controlMap.get("resoresult"), ResManager.loadKDString("不通过", "ResolutionResultEnum_1", "tdc-caqm-business"), plugin.getView());
                    dynamicSetColor(plugin, null, "#fff2f4", "eyJ0eXBlIjowLCJjb250ZW50IjoiXHQkIHtcbiAgYm94LXNoYWRvdzogMHB4IDJweCA0cHggMXB4IHJnYmEoMjU1LDIzNywyNDAsMSk7XG59In0=", controlMap.get("resultflex"));
                    dynamicSetColor(plugin, "#FB2323", null, null, controlMap.get("resoresult"));
                }
            }
            CommonUtils.setLableVal(controlMap.get("opinion"), resyDy[0].getString("opinion"), plugin.getView());
            plugin.getView().setVisible(Boolean.FALSE, new String[]{"changeresoer"});
        } else if (ExamineArrangeEnum.ARRANGE_COMPLETE.getNumber().equals(examinStatus) || ExamineArrangeEnum.ARRANGE_TERMINATE.getNumber().equals(examinStatus)) {
            plugin.getView().setVisible(Boolean.FALSE, new String[]{"changeresoer"});
        } else if (HRStringUtils.isEmpty(resoerStatus) || ResolutionStatusEnum.RESOLUTION_NO.getNumber().equals(resoerStatus)) {
            dynamicSetColor(plugin, null, null, "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gIGJveC1zaGFkb3c6IDBweCAxcHggOHB4IDFweCByZ2JhKDIyNiwyMzEsMjM5LDEpO1xufVxuIn0=", controlMap.get("resultflex"));
        }
    }

    /**
     * 是否申报申述意见
     *
     * @param plugin
     * @param applyId
     */
    public static boolean isShowResoMsg(AbstractFormPlugin plugin, long applyId, Map<String, String> controlMap) {
        // Fills the handler label as a side effect, then reports whether the first appeal's bill
        // status differs from "A". It returns false when there is no appeal.
        DynamicObject[] resyDy = RESO_SERVICE.queryDatasByBillNo("id,handler,billstatus", applyId);
        if (ArrayUtils.isEmpty(resyDy)) {
            return false;
        }
        // 获取申诉评委
        DynamicObject bosUserObj = resyDy[0].getDynamicObject("handler");
        Map<String, String> judgeInfo = ARRANGE_SERVICE.getJudgeInfo(applyId, bosUserObj, "CM");
        String handler = CommUtils.appendStr(judgeInfo.get("name"), " ", judgeInfo.get("number"));
        CommonUtils.setLableVal(controlMap.get("handler"), handler, plugin.getView());
        return !"A".equals(resyDy[0].getString("billstatus"));
    }

    /**
     * 回显标签和档次
     *
     * @param plugin
     * @param model
     */
    public static void setHeadStandMsg(AbstractFormPlugin plugin, IDataModel model) {
        // Copies the stored header values into their read-only display fields.
        model.setValue("applytypeview", model.getValue("applytype"));
        // 如果没有申报周期状态下隐藏申报周期栏位
        Long cerplanId = model.getDataEntity().getLong("cerplan.id");
        // A null or 0 plan id means no application period, so its label and field are hidden and
        // not filled.
        if (!(cerplanId == null || cerplanId == 0L)) {
            plugin.getView().setVisible(Boolean.TRUE, new String[]{"cerplanviewlabelap", "cerplanview"});
            model.setValue("cerplanview", model.getValue("cerplan"));
        } else {
            plugin.getView().setVisible(Boolean.FALSE, new String[]{"cerplanviewlabelap", "cerplanview"});
        }
        model.setValue("cerstandview", model.getValue("cerstand"));
        // The level is shown through a Label's text, taken from the level's name, not through a
        // model field.
        Label cerLevelLabel = plugin.getControl("cerlevelview");
        String cerlevelName = model.getDataEntity().getString("cerlevel.name");
        cerLevelLabel.setText(cerlevelName);
    }

    /**
     * 修改标题名称
     *
     * @param plugin
     * @param controlName
     * @param name
     */
    public static void changeTitleName(AbstractFormPlugin plugin, String controlName, LocaleString name) {
        // Replaces only the caption property of the named control, using the locale-aware name as
        // given.
        Map<String, Object> props = new HashMap<>(1);
        props.put("caption", name);
        plugin.getView().updateControlMetadata(controlName, props);
    }

}
