/*
 * Serves qualification-standard data to callers and opens the rank behaviour-standard view.
 * Queries go through the shared static domain service and come back as maps, id sets or records.
 * showQuaStdRankConfigView loads a standard and calls buildQuaStdRankEntryConfig to gather, for
 * one rank entry, the chosen capability groups, their items and the rank's requirement row. It
 * then opens the caqm_quastdrankconfig form with that config serialized into the custom params.
 * The setCapItemId and set…QFilter methods hand their arguments to an IQualiStandExtendService
 * extension plugin, which may change the passed object, set or filter list in place.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.MetaFormDesignApplicationService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.meta.enums.MatchExtendFieldRangeEnum;
import kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService;
import kd.tdc.caqm.bussiness.formservice.quastandard.QuaStandardFormService;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.bo.qualistandard.CapItemInfo;
import kd.tdc.caqm.common.bo.qualistandard.QuaStdRankEntryConfig;

public class QualificationApplicationService {

    /**
     * Static, so every instance of this class shares one domain service.
     */
    private static final QualiStandardDomainService QUALI_SERVICE = DomainServiceFactory.getService(QualiStandardDomainService.class);

    /**
     * Used only by buildQuaStdRankEntryConfig, to read the extension-field JSON of the config and
     * capability-item forms.
     */
    private final MetaFormDesignApplicationService metaFromService = ServiceFactory.getService(MetaFormDesignApplicationService.class);

    /**
     * Only the first returned record is read; its qualicaprankentry rows become the qualiEntry
     * list of itemId, itemGradeId and gradeId maps.
     */
    public Map<String, Object> queryQualificationDataById(Long id) {
        Map<String, Object> resultMap = new HashMap<>(8);
        DynamicObject[] dynamicObjects = QUALI_SERVICE.queryQualificationDataById(id);
        // No match yields an empty map, not null, so callers must check for the keys.
        if (dynamicObjects.length == 0) {
            return resultMap;
        }
        DynamicObject dynamicObject = dynamicObjects[0];
        resultMap.put("number", dynamicObject.getString("number"));
        resultMap.put("name", dynamicObject.getString("name"));
        resultMap.put("description", dynamicObject.getString("description"));

        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("qualicaprankentry");
        List<Map<String, Object>> entryMapList = new ArrayList<>(16);
        for (DynamicObject object : dynamicObjectCollection) {
            Map<String, Object> entryMap = new HashMap<>(8);
            entryMap.put("itemId", object.getLong("itemid"));
            entryMap.put("itemGradeId", object.getLong("itemgradeid"));
            entryMap.put("gradeId", object.getLong("gradeid"));
            entryMapList.add(entryMap);
        }
        resultMap.put("qualiEntry", entryMapList);
        return resultMap;
    }

    /**
     * 判断除当前记录外，是否已存在相同创建组织和编号的任职资格标准
     * 1.根据创建组织和编号取出所有任职资格标准
     * 2.查询结果不为空且不包含当前id时，返回true，否则返回false
     *
     * @param createOrgId      创建组织
     * @param number           编号
     * @param boid             基础模型
     * @param isCurrentVersion 是否当前版本
     * @param id               id
     * @return 标准存在与否
     */
    public boolean isExistsQueryQualiStandardData(Long createOrgId, String number, Long boid, String isCurrentVersion, Long id) {
        DynamicObject[] dynamicObjects = QUALI_SERVICE.queryQualiStandardByCreateOrgAndNumber(createOrgId, number, boid, isCurrentVersion);
        Set<Long> ids = Arrays.stream(dynamicObjects).map(d -> d.getLong("id")).collect(Collectors.toSet());
        // Example: matching ids {5, 7} with id 5 give false, and with id 9 give true; no matches
        // give false. Because the check is "does not contain", {5, 7} with id 5 is also false.
        if (dynamicObjects.length != 0 && !ids.contains(id)) {
            return true;
        }
        return false;
    }

    public DynamicObject queryById(String properties, Long id) {
        return QUALI_SERVICE.queryById(properties, id);
    }

    /**
     * Unlike queryQualificationDataById, null or empty results return null rather than an empty
     * map.
     */
    public Map<String, Set<Long>> queryItemIds(Long standId, Long levelId) {
        Map<String, Set<Long>> map = new HashMap<>(4);
        DynamicObject[] dynamicObjects = QUALI_SERVICE.queryItemIds(standId, levelId);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return null;
        }
        // Collecting into sets drops duplicates, so several rows for one item count once. Grade
        // ids come from the itemlevelid field.
        Set<Long> itemIds = Arrays.stream(dynamicObjects).map(d -> d.getLong("itemid")).collect(Collectors.toSet());
        Set<Long> itemGradeIds = Arrays.stream(dynamicObjects).map(d -> d.getLong("itemlevelid")).collect(Collectors.toSet());
        map.put("itemIds", itemIds);
        map.put("itemGradeIds", itemGradeIds);
        return map;
    }

    /**
     * 根据来源id查询某些字段的值
     */
    public DynamicObject queryBySourceId(String properties, Long sourceId) {
        return QUALI_SERVICE.queryBySourceId(properties,sourceId);
    }

    public DynamicObject quaryQualiById(Long standId) {
        return QUALI_SERVICE.quaryQualiById(standId);
    }

    /**
     * Returns without opening anything when the standard cannot be loaded. The view always opens
     * read-only.
     */
    public void showQuaStdRankConfigView(Long quaStdId, Long rankEntryId, IFormView formView, ShowType showType) {
        DynamicObject quaStdObj = QUALI_SERVICE.loadSingle(quaStdId);
        if (HRObjectUtils.isEmpty(quaStdObj)) {
            return;
        }
        QuaStdRankEntryConfig quaStdRankEntryConfig = buildQuaStdRankEntryConfig(rankEntryId, quaStdObj);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("caqm_quastdrankconfig");
        // A null showType opens a main new tab and asks the form to show its rank title. Any other
        // type opens inside the quastdranktitleflex container and tells the form to hide that
        // flex.
        if (showType == null) {
            fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            fsp.getCustomParams().put("showquastdranktitle", "1");
        } else {
            fsp.getOpenStyle().setShowType(showType);
            fsp.getOpenStyle().setTargetKey("quastdranktitleflex");
            fsp.getCustomParams().put("hiddenFlex", "quastdranktitleflex");
        }
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setCaption(ResManager.loadKDString("查看任职行为标准", "QualificationApplicationService_0", "tdc-caqm-business", new Object[0]));
        // The config object is serialized to Base64 so it can travel as a custom parameter. The
        // opened form must deserialize it.
        fsp.getCustomParams().put("quaStdRankEntryConfig", SerializationUtils.serializeToBase64(quaStdRankEntryConfig));
        // 将职级、任职资格标准名称、任职资格标准id传到打开的页面以供展示
        DynamicObject rankEntryObj = BusinessDataServiceHelper.loadSingleFromCache(rankEntryId,
                "caqm_qualirankschemeentry");
        // The rank entry is loaded from cache by rankEntryId; its name and the standard's name are
        // shown as labels.
        fsp.getCustomParams().put("rankname", HRDyObjectPropUtil.getName(rankEntryObj));
        fsp.getCustomParams().put("quastdname", HRDyObjectPropUtil.getName(quaStdObj));
        fsp.getCustomParams().put("quastdId", quaStdId);
        formView.showForm(fsp);
    }

    /**
     * The result holds only data for rankEntryId. Each chosen root group keeps the capability rows
     * whose gradeid equals that id. The rank's requirement row, matched through qualirankinfoid,
     * supplies the expiry, assessment and rule fields.
     */
    public QuaStdRankEntryConfig buildQuaStdRankEntryConfig(Long rankEntryId, DynamicObject quaStdObj) {
        // Three JSON descriptions of extension fields: rank-level fields of the config form,
        // group-level fields (non-entry controls) and item-level fields (entry controls) of the
        // capability-item form.
        String rankExtendJson = metaFromService.getExtendFieldToJSONString("caqm_quastdrankconfig",
                MatchExtendFieldRangeEnum.ENTITY_CONTROL_NO_ENTRY.getNumber());
        // 分组需要字段
        String groupExtendJson = metaFromService.getExtendFieldToJSONString("caqm_quastdrankcapitem",
                MatchExtendFieldRangeEnum.ENTITY_CONTROL_NO_ENTRY.getNumber());
        String itemExtendJson = metaFromService.getExtendFieldToJSONString("caqm_quastdrankcapitem",
                MatchExtendFieldRangeEnum.ONLY_ENTRY_CONTROL.getNumber());
        Map<Object, DynamicObject> allCapacityGroupMap = BusinessDataServiceHelper.loadFromCache("hbss_capacitygroup",
                "id,name,parentdim", null, "number asc");
        // Indexes every capacity group by id to look up path names; a duplicate id keeps the later
        // record.
        Map<Long, DynamicObject> groupIdIdentityMap = allCapacityGroupMap.values()
                .stream()
                .collect(Collectors.toMap(group -> group.getLong("id"), Function.identity(),(v1,v2)->v2));
        // 任职资格标准分组取出
        DynamicObjectCollection chooseGroup = quaStdObj.getDynamicObjectCollection("choosedgroup");
        // 任职资格标准能力项分录取出
        DynamicObjectCollection capRankEntry = quaStdObj.getDynamicObjectCollection("qualicaprankentry");
        // rootGroupId Map
        Map<Long, List<DynamicObject>> rootGroupItemsMap = capRankEntry.stream().collect(Collectors
                .groupingBy(row -> HRDyObjectPropUtil.getId(row.getDynamicObject("rootgroup"))));
        DynamicObjectCollection requireEntry = quaStdObj.getDynamicObjectCollection("qualirequireentity");
        // 按级别取出要求分录
        Map<Long, DynamicObject> requireEntryMap = requireEntry.stream()
                .collect(Collectors.toMap(row -> row.getLong("qualirankinfoid"), Function.identity(), (v1, v2) -> v1));
        List<CapGroupInfo> capGroupInfosInCurRank = new ArrayList<>();
        for (DynamicObject chooseGroupRow : chooseGroup) {
            long rootGroupId = HRDyObjectPropUtil.getId(chooseGroupRow.getDynamicObject("fbasedataid"));
            List<DynamicObject> rootGroupItems = rootGroupItemsMap.get(rootGroupId);
            // A chosen group with no capability rows is left out of the result entirely.
            if (HRCollUtil.isEmpty(rootGroupItems)) {
                continue;
            }
            // 能力项
            List<CapItemInfo> capItemInfos = new ArrayList<>();
            CapGroupInfo newCapGroup = new CapGroupInfo();
            newCapGroup.setCapacityGroupId(rootGroupId);
            newCapGroup.setCheck(true);
            // 本次分组下选中的所有能力项
            String finalItemExtendJson = itemExtendJson;
            String finalItemExtendJson1 = itemExtendJson;
            // If no row matches this rank, the group is still added, with an empty item list and
            // no group map.
            rootGroupItems.stream()
                    .filter(row -> rankEntryId.longValue() == row.getLong("gradeid"))
                    .forEach(row -> {
                        boolean isSelfAssess = row.getBoolean("isselfassess");
                        boolean isExaminerAssess = row.getBoolean("isexaminerassess");
                        // These flags are overwritten for each matching row, so the group ends up
                        // with the values of the last one.
                        newCapGroup.setSelfAssess(isSelfAssess);
                        newCapGroup.setExaminerAssess(isExaminerAssess);
                        long capItemId = row.getLong("itemid");
                        long itemGradeId = row.getLong("itemgradeid");
                        String groupInheritPathId = row.getString("groupinheritpath");
                        StringBuilder nameBuilder = new StringBuilder();
                        // groupinheritpath is a dash-separated list of group ids, and empty
                        // segments are skipped. Example: "-3-8" splits into "", "3", "8". This
                        // gives "name3", a newline, then "name8", with no newline after the last
                        // segment.
                        String[] groupIds = groupInheritPathId.split("-");
                        for (int i = 0; i < groupIds.length; i++) {
                            if (HRStringUtils.isEmpty(groupIds[i])) {
                                continue;
                            }
                            DynamicObject groupDynObj = groupIdIdentityMap.get(Long.valueOf(groupIds[i]));
                            String groupName = HRDyObjectPropUtil.getName(groupDynObj);
                            nameBuilder.append(groupName);
                            if (i != groupIds.length - 1) {
                                nameBuilder.append("\n");
                            }
                        }
                        CapItemInfo capItemInfo = new CapItemInfo(capItemId, itemGradeId, groupInheritPathId, nameBuilder.toString());
                        // Item extension values are stored together with their describing JSON
                        // under itemExtendJson, so the receiving form can interpret them.
                        capItemInfo.setItemMap(QuaStandardFormService.getExtendValueFromDyObj(finalItemExtendJson, row));
                        capItemInfo.getItemMap().put("itemExtendJson", finalItemExtendJson1);
                        capItemInfos.add(capItemInfo);
                    });
            newCapGroup.setCapItemInfos(capItemInfos);
            if (HRCollUtil.isNotEmpty(rootGroupItems)) {
                // Group extension values are read from the first row of this rank only.
                List<DynamicObject> gradeIdsObj = rootGroupItems.stream()
                        .filter(item -> rankEntryId.longValue() == item.getLong("gradeid"))
                        .collect(Collectors.toList());
                if (HRCollUtil.isNotEmpty(gradeIdsObj)) {
                    newCapGroup.setGroupMap(QuaStandardFormService.getExtendValueFromDyObj(groupExtendJson, gradeIdsObj.get(0)));
                    newCapGroup.getGroupMap().put("groupExtendJson", groupExtendJson);
                }
            }
            capGroupInfosInCurRank.add(newCapGroup);
        }
        QuaStdRankEntryConfig quaStdRankEntryConfig;
        // With a requirement row, the full config is built, including its extension values and
        // rankExtendJson. Without one, only the rank entry id and the groups are set.
        DynamicObject requireEntryRow = requireEntryMap.get(rankEntryId);
        if (requireEntryRow != null) {
            String isLimitExDate = requireEntryRow.getString("islimitexdate"); // 失效期限
            // A plain cast: the field must hold an Integer or null.
            Integer expiryDate = (Integer) requireEntryRow.get("expirydate");  // 有效期
            String expiryDateUnit = requireEntryRow.getString("expirydateunit");  // 有效期单位
            long assessFormId = HRDyObjectPropUtil.getId(requireEntryRow.getDynamicObject("assessform")); // 评估表单
            String requireDes = requireEntryRow.getString("requiredes");  // 要求说明
            String ruleCondition = requireEntryRow.getString("rulecondition"); // 条件规则信息
            String ruleConditionTag = requireEntryRow.getString("rulecondition_tag"); // 条件标签信息化字段
            quaStdRankEntryConfig = new QuaStdRankEntryConfig(rankEntryId, isLimitExDate, expiryDate, expiryDateUnit, assessFormId,
                    requireDes, ruleCondition, ruleConditionTag, capGroupInfosInCurRank);
            quaStdRankEntryConfig.setConfigMap(QuaStandardFormService.getExtendValueFromDyObj(rankExtendJson, requireEntryRow));
            quaStdRankEntryConfig.getConfigMap().put("rankExtendJson", rankExtendJson);

        } else {
            quaStdRankEntryConfig = new QuaStdRankEntryConfig();
            quaStdRankEntryConfig.setQuaRankEntryId(rankEntryId);
            quaStdRankEntryConfig.setCapGroupInfos(capGroupInfosInCurRank);
        }
        return quaStdRankEntryConfig;
    }

    public void setCapItemId(DynamicObject standObj, Set<Long> itemIds) {
        // The lambda's return value is ignored. Any effect comes only from the plugin changing
        // standObj or itemIds, and a null plugin does nothing.
        HRPluginProxy<IQualiStandExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                IQualiStandExtendService.class, "kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService", null);
        pluginProxy.callAfter(given -> {
            IQualiStandExtendService plugin = given;
            if (plugin != null) {
                plugin.setCapItemId(standObj, itemIds);
            }
            return null;
        });


    }

    /**
     * 任职资格标准二次开发扩展:设置任职资格标准获取能力项的过滤条件
     */
    public void setScmAndSeqQFilter(DynamicObject standObj, List<QFilter> list) {
        // The plugin gets the standard and may add or change QFilter entries in the caller's list,
        // which the caller then applies.
        HRPluginProxy<IQualiStandExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                IQualiStandExtendService.class, "kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService", null);
        pluginProxy.callAfter(given -> {
            IQualiStandExtendService plugin = given;
            if (plugin != null) {
                plugin.setScmAndSeqQFilter(standObj, list);
            }
            return null;
        });
    }

    /**
     * 任职资格标准二次开发扩展:设置任职资格标准获取能力项的过滤条件
     */
    public void setSeqAndFamilyQFilter(DynamicObject standObj, List<QFilter> list) {
        // Same plugin route as setScmAndSeqQFilter, calling the plugin's sequence-and-family
        // filter hook.
        HRPluginProxy<IQualiStandExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                IQualiStandExtendService.class, "kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService", null);
        pluginProxy.callAfter(given -> {
            IQualiStandExtendService plugin = given;
            if (plugin != null) {
                plugin.setSeqAndFamilyQFilter(standObj, list);
            }
            return null;
        });
    }

    /**
     * 任职资格标准二次开发扩展:设置任职资格标准获取能力项的过滤条件
     */
    public void setFamilyAndClassQFilter(DynamicObject standObj, List<QFilter> list) {
        // Same plugin route again, calling the family-and-class filter hook; the list is changed
        // in place.
        HRPluginProxy<IQualiStandExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                IQualiStandExtendService.class, "kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService", null);
        pluginProxy.callAfter(given -> {
            IQualiStandExtendService plugin = given;
            if (plugin != null) {
                plugin.setFamilyAndClassQFilter(standObj, list);
            }
            return null;
        });
    }
}
