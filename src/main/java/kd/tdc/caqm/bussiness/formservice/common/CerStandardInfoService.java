/*
 * Supports qualification-standard forms in three ways: it turns the requirement row for a chosen
 * rank into display texts, gathers a standard's capability groups and items for a rank into
 * CapGroupInfo objects, and builds flex panels that show a form for each group.
 * queryQualiCapRankEntry resolves group, item and item-level names through separate batch lookups
 * and joins them in memory. getGroupInheritPathName turns an item's dash-separated group path into
 * a slash-separated name path. The panel methods expect a container made by newFlexPanelAp, add
 * one child panel per group to it, show the form, then push the container's rebuilt control to the
 * plugin's view. Every member is static and shares two service instances resolved once at class
 * load.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HbssApplicationService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService;
import kd.tdc.caqm.bussiness.formservice.CaqmFormService;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.bo.qualistandard.CapItemInfo;
import kd.tdc.caqm.common.exception.NoDataException;

/**
 * 资质标准中认证信息公用类
 */
public class CerStandardInfoService {

    /**
     * Domain service for the qualification standard, used to read a standard's chosen groups and
     * the item rows for a standard and rank.
     */
    private static final QualiStandardDomainService QUALI_SERVICE = DomainServiceFactory.getService(QualiStandardDomainService.class);

    private static final CaqmFormService FORM_SERVICE = ServiceFactory.getService(CaqmFormService.class);



    /**
     * Builds up to three display texts from the requirement row whose qualirankinfoid equals
     * levelId. A key is present only when the entity's matching check flag is set, so callers must
     * handle missing keys. Throws NoDataException, carrying the entity name, when the entity has
     * no requirement rows. A row for levelId must exist, since the Optional is read with get().
     */
    public static Map<String, Object> setDirectapplyAndLimitlowtenureAndLimitexdate(Long levelId, DynamicObject entity) throws NoDataException {
        final String YES = ResManager.loadKDString("是", "CerStandardInfoService_0", "tdc-caqm-business", new Object[0]);
        final String NO = ResManager.loadKDString("否", "CerStandardInfoService_1", "tdc-caqm-business", new Object[0]);
        final String MONTH = ResManager.loadKDString("月", "CerStandardInfoService_2", "tdc-caqm-business", new Object[0]);
        final String YEAR = ResManager.loadKDString("年", "CerStandardInfoService_3", "tdc-caqm-business", new Object[0]);
        ResManager.loadKDString("有限期", "CerStandardInfoService_4", "tdc-caqm-business", new Object[0]);
        final String NO_LIMIT = ResManager.loadKDString("不限期", "CerStandardInfoService_5", "tdc-caqm-business", new Object[0]);
        Map<String, Object> resultMap = new HashMap<>(3);
        DynamicObjectCollection qualirequireentity = entity.getDynamicObjectCollection("qualirequireentity");
        if (HRCollUtil.isEmpty(qualirequireentity)) {
            throw new NoDataException(entity.getString("name"));
        }
        DynamicObject requireObj = qualirequireentity.stream().filter(d -> levelId.equals(d.getLong("qualirankinfoid"))).findFirst().get();

        if (entity.getBoolean("directapplycheck")) {
            if (requireObj.getBoolean("isdirectapply")) {
                resultMap.put("directapply", YES);
            } else {
                resultMap.put("directapply", NO);
            }
        }
        if (entity.getBoolean("lowtenurecheck")) {
            if (requireObj.getBoolean("islimitlowtenure")) {
                resultMap.put("limitlowtenure", NO_LIMIT);
            } else {
                // An empty lowesttenure leaves limitlowtenure out of the map even though
                // lowtenurecheck is on.
                if (HRStringUtils.isNotEmpty(requireObj.getString("lowesttenure"))){
                    // The whole integer part and one decimal of the stored value are kept before the unit
                    // is appended.
                    String lowesttenure = new BigDecimal(requireObj.getString("lowesttenure")).setScale(1, RoundingMode.DOWN).toPlainString();
                    // Unit code "1" means months and any other code means years. For example,
                    // "12.35" with unit "1" gives "12.3" plus the month text, and with unit "2" it
                    // gives "12.3" plus the year text.
                    String unit = "1".equals(requireObj.getString("lowtenureunit"))?MONTH:YEAR;
                    resultMap.put("limitlowtenure",lowesttenure+unit);
                }
            }
        }
        if (entity.getBoolean("expirydatecheck")) {
            if (requireObj.getBoolean("islimitexdate")) {
                resultMap.put("limitexdate", NO_LIMIT);
            } else {
                // The stored expirydate is appended as it is, without the one-decimal formatting
                // used for the tenure.
                String expirydate = requireObj.getString("expirydate");
                String unit = "1".equals(requireObj.getString("expirydateunit"))?MONTH:YEAR;
                resultMap.put("limitexdate", expirydate + unit);
            }
        }
        return resultMap;
    }




    /**
     * Returns one CapGroupInfo for each group chosen on the standard that has items for the given
     * rank, in the order of the standard's choosedgroup entries. Source "isselfassess" or
     * "isexaminerassess" keeps only groups assessed that way, and any other value keeps them all.
     * Returns an empty list when the standard, its chosen groups or the rank's items are missing.
     */
    public static List<CapGroupInfo> queryQualiCapRankEntry(Long standId, Long levelId, String source) {

        DynamicObject groupDyObj = QUALI_SERVICE.queryById("id,choosedgroup", standId);
        DynamicObjectCollection groupDyCollection = null;
        if (!HRObjectUtils.isEmpty(groupDyObj)) {
            groupDyCollection = groupDyObj.getDynamicObjectCollection("choosedgroup");
        }
        DynamicObject[] itemDyObjs = QUALI_SERVICE.queryItemIds(standId, levelId);
        List<CapGroupInfo> CapGroupInfoList = new ArrayList<>(16);
        if (itemDyObjs == null || itemDyObjs.length == 0||groupDyObj==null || groupDyCollection==null) {
            return CapGroupInfoList;
        }

        // Collects every group id on any item's inherit path so that one lookup fetches all names;
        // for example, paths "10-20" and "10-30" give {10, 20, 30}. An empty path maps to null,
        // which flatMap treats as an empty stream.
        Set<Long> allGroupIds = Arrays.stream(itemDyObjs).map(v -> v.getString("groupinheritpath")).flatMap(k -> {
            if (StringUtils.isEmpty(k)){
                return null;
            }
            return Arrays.stream(k.split("-")).map(part -> Long.parseLong(part));
        }).collect(Collectors.toSet());
        DynamicObject[] allGroupDyObj = (new HbssApplicationService()).queryGroupMsg(allGroupIds);
        Map<Long, String> groupIdAndNameMap = Arrays.stream(allGroupDyObj).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("name")));

        // Items and item levels are each fetched in one batch call and indexed by id; when ids
        // repeat, the first row is kept.
        Set<Long> itemidSet = Arrays.stream(itemDyObjs).map(obj -> obj.getLong("itemid")).collect(Collectors.toSet());
        DynamicObject[] itemObjs = new HbssApplicationService().queryItemMsg("id,name,definition", itemidSet);
        Map<Long, DynamicObject> itemIdAndNameMap = Arrays.stream(itemObjs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (k1, k2) -> k1));

        Set<Long> itemlevelidSet = Arrays.stream(itemDyObjs).map(obj -> obj.getLong("itemlevelid")).collect(Collectors.toSet());
        DynamicObject[] itemLevelObjs = (new HbssApplicationService()).queryItemLevels("id,rankname,groupsubdefinition", itemlevelidSet);
        Map<Long, DynamicObject> itemLevelIdAndNameMap = Arrays.stream(itemLevelObjs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (k1, k2) -> k1));

        // Buckets the items by root group id so that each chosen group below picks up only its own
        // items.
        Map<Long, List<DynamicObject>> rootGroupMap = Arrays.stream(itemDyObjs).collect(Collectors.groupingBy(k -> k.getLong("rootgroup.id")));
        for (DynamicObject allGroupObj : groupDyCollection) {
            Long groupId = allGroupObj.getLong("fbasedataid_id");
            if (rootGroupMap.get(groupId) == null) {
                continue;
            }
            List<DynamicObject> sameRootGroupDyObj = rootGroupMap.get(groupId);
            if (HRCollUtil.isEmpty(sameRootGroupDyObj)) {
                continue;
            }
            // The group's assessment flags come from its first item only. So the source filter and
            // the setSelfAssess and setExaminerAssess values take all items of a root group to
            // agree.
            DynamicObject itemDyObj = sameRootGroupDyObj.get(0);
            if ("isselfassess".equals(source) && !itemDyObj.getBoolean("isselfassess")) {
                continue;
            }
            if ("isexaminerassess".equals(source) && !itemDyObj.getBoolean("isexaminerassess")) {
                continue;
            }
            CapGroupInfo capGroupInfo = new CapGroupInfo();
            capGroupInfo.setCapacityGroupId(groupId);
            capGroupInfo.setCapacityGroupName(itemDyObj.getString("rootgroup.name"));
            String type = itemDyObj.getString("rootgroup.type");
            capGroupInfo.setType(type);
            if ("isselfassess".equals(source)) {
                capGroupInfo.getEmpFieldNames(type);
            } else if ("isexaminerassess".equals(source)) {
                capGroupInfo.getExamFieldNames(type);
            }
            capGroupInfo.setSelfAssess(itemDyObj.getBoolean("isselfassess"));
            capGroupInfo.setExaminerAssess(itemDyObj.getBoolean("isexaminerassess"));
            List<CapItemInfo> itemInfos = new ArrayList<>(sameRootGroupDyObj.size());
            for (DynamicObject itemObj : sameRootGroupDyObj) {
                CapItemInfo capItemInfo = new CapItemInfo();
                Long itemId = itemObj.getLong("itemid");
                capItemInfo.setCapItemId(itemId);
                // An item or level missing from the lookups still gets its id, but its name and
                // definition stay unset.
                DynamicObject itemNameObj = itemIdAndNameMap.get(itemId);
                if (!HRObjectUtils.isEmpty(itemNameObj)) {
                    capItemInfo.setCapItemName(itemNameObj.getString("name"));
                    capItemInfo.setCapItemDefinition(itemNameObj.getString("definition"));
                }
                Long itemlevelId = itemObj.getLong("itemlevelid");
                capItemInfo.setCapItemEntryId(itemlevelId);
                DynamicObject itemLevelObj = itemLevelIdAndNameMap.get(itemlevelId);
                if (!HRObjectUtils.isEmpty(itemLevelObj)) {
                    capItemInfo.setCapItemEntryName(itemLevelObj.getString("rankname"));
                    capItemInfo.setCapItemEntryDefinition(itemLevelObj.getString("groupsubdefinition"));
                }
                capItemInfo.setGroupInheritPathName(getGroupInheritPathName(itemObj.getString("groupinheritpath"), groupIdAndNameMap));
                itemInfos.add(capItemInfo);
            }
            capGroupInfo.setCapItemInfos(itemInfos);
            CapGroupInfoList.add(capGroupInfo);
        }
        return CapGroupInfoList;
    }

    /**
     * Maps each dash-separated id to its group name and joins the names with "/". Ids without a
     * name become empty segments, so "1-2-3" with names A for 1 and C for 3 gives "A//C". An empty
     * path yields "", and a non-numeric segment makes Long.parseLong throw NumberFormatException.
     */
    public static String getGroupInheritPathName(String groupInheritPath, Map<Long, String> groupIdAndNameMap) {
        if (StringUtils.isEmpty(groupInheritPath)){
            return "";
        }
        return Arrays.stream(groupInheritPath.split("-")).map(v -> {
            String name = groupIdAndNameMap.get(Long.parseLong(v));
            if (name != null) {
                return name;
            }
            return "";
        }).collect(Collectors.joining("/"));
    }

    /**
     * Creates the column container that the show methods fill. Its id and key are both flexKey,
     * and those methods use that key to replace the control on the view. The panel's name is the
     * localized text loaded under CerExaminePlugin_4.
     */
    public static FlexPanelAp newFlexPanelAp(String flexKey) {
        FlexPanelAp allItemsPanel = new FlexPanelAp();
        allItemsPanel.setId(flexKey);
        allItemsPanel.setName(new LocaleString(ResManager.loadKDString("员工自评", "CerExaminePlugin_4", "tdc-caqm-formplugin", new Object[0])));
        allItemsPanel.setJustifyContent("flex-start");
        allItemsPanel.setDirection("column");
        allItemsPanel.setAlignItems("stretch");
        allItemsPanel.setWrap(false);
        allItemsPanel.setKey(flexKey);
        return allItemsPanel;
    }

    /**
     * Adds a child panel keyed by the group id to allItemsPanel and shows formId through the form
     * service with no target key. It then replaces the view's control for allItemsPanel's key with
     * the rebuilt container, so the new child appears. Each call adds to the same items list, so
     * calling it once per group accumulates the children.
     */
    public static void showSelfEntryView(FlexPanelAp allItemsPanel,Map<String, Object> customMap, CapGroupInfo capGroupInfo, String formId, AbstractFormPlugin plugin, OperationStatus status, ShowType showType, String action, FormShowParameter showParameter) {
        FlexPanelAp itemPanel = new FlexPanelAp();
        String groupId = capGroupInfo.getCapacityGroupId().toString();
        itemPanel.setId(groupId);
        itemPanel.setKey(groupId);
        itemPanel.setName(new LocaleString(capGroupInfo.getCapacityGroupName()));
        itemPanel.setWrap(false);
        itemPanel.setGrow(1);
        itemPanel.setShrink(0);
        allItemsPanel.setJustifyContent("flex-start");
        allItemsPanel.setDirection("column");
        allItemsPanel.setAlignItems("stretch");
        allItemsPanel.getItems().add(itemPanel);
        FORM_SERVICE.commShowForm(formId,customMap, plugin, status, showType, action,null, showParameter);
        plugin.getView().updateControlMetadata(allItemsPanel.getKey(), allItemsPanel.createControl());
    }

    /**
     * Works like showSelfEntryView with two differences. The form is shown with the group id,
     * which is the key of the child panel just added. Every panel after the first (index not 0)
     * also gets a 10px top border that separates it from the previous group.
     */
    public static void showCapacityItemView(FlexPanelAp allItemsPanel, Map<String, Object> customMap,CapGroupInfo capGroupInfo, String formId, AbstractFormPlugin plugin, OperationStatus status, ShowType showType, String action, FormShowParameter showParameter, int index) {
        FlexPanelAp itemPanel = new FlexPanelAp();
        String groupId = capGroupInfo.getCapacityGroupId().toString();
        itemPanel.setId(groupId);
        itemPanel.setKey(groupId);
        itemPanel.setName(new LocaleString(capGroupInfo.getCapacityGroupName()));
        itemPanel.setWrap(false);
        itemPanel.setGrow(1);
        itemPanel.setShrink(0);
        if (index != 0) {
            Style style = new Style();
            Border border = new Border();
            border.setTop("10px_solid_#e2e7ef");
            style.setBorder(border);
            itemPanel.setStyle(style);
        }
        allItemsPanel.setJustifyContent("flex-start");
        allItemsPanel.setDirection("column");
        allItemsPanel.setAlignItems("stretch");
        allItemsPanel.getItems().add(itemPanel);
        FORM_SERVICE.commShowForm(formId, customMap,plugin, status, showType, action,groupId, showParameter);
        plugin.getView().updateControlMetadata(allItemsPanel.getKey(), allItemsPanel.createControl());
    }
}
