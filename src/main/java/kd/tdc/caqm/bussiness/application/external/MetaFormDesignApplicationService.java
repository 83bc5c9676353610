/*
 * Finds the fields that a form's deepest inheritance extension adds, and reads must-input flags
 * from form metadata. getExtendFieldToJSONString resolves the form's entity id and picks the
 * extension with the longest inheritance path. It then collects the field controls of both forms
 * within the requested range, diffs them by control id, and describes the differing fields as a
 * JSON list of key, name and mustInput. setMustInputFlag reads a form's runtime entity metadata
 * and overwrites the caller's flag map with each field's actual must-input setting before Base64
 * serialization. Each call reads metadata afresh and keeps no state.
 */
package kd.tdc.caqm.bussiness.application.external;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.domain.meta.MetaFormDesignDomainService;
import kd.tdc.caqm.bussiness.domain.meta.enums.MatchExtendFieldRangeEnum;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：表单元信息服务类
 */
public class MetaFormDesignApplicationService {
    private static final Log logger = LogFactory.getLog(MetaFormDesignApplicationService.class);

    /**
     * 根据表单编码获取表单对应的业务实体编码
     *
     * @param formNumber 表单标识
     * @return 实体标识
     */
    public String getEntityIdByFormNumber(String formNumber) {
        return new MetaFormDesignDomainService().getEntityIdByFormNumber(formNumber);
    }

    /**
     * 获取当前表单继承扩展的最后一张表单元数据信息
     *
     * @param fmasterid 继承的基础id
     * @return 当前表单继承扩展的最后一张表单元数据信息
     */
    public String getLastExtendMetaMsg(String fmasterid) {
        // Keys of the returned map are compared by length as inheritance paths, and the chosen
        // value is used by getExtendFieldToJSONString as a form number; an empty map gives "".
        Map<String, String> extendMetaMsgMap = new MetaFormDesignDomainService().getExtendMetaMsgByEntityId(" fnumber,finheritpath ", fmasterid);
        if (HRMapUtils.isEmpty(extendMetaMsgMap)) {
            return "";
        }
        // The longest key is taken as the deepest extension, so "a" versus "a,b" picks "a,b";
        // among keys of equal length the first met in the map's iteration order wins.
        String maxFinheritpath = extendMetaMsgMap.keySet().stream().max(Comparator.comparing(String::length)).get();
        return extendMetaMsgMap.get(maxFinheritpath);
    }

    /**
     * 根据当前表单编码与传入对比截取范围，获取当前表单与其最后一个继承扩展的表单之间扩展的字段信息
     * 依据当前表单，找到继承关系下最后一个扩展扩展的子表单，然后与当前表单对比得到扩展的字段信息
     *
     * @param formNumber 表单标识
     * @param matchRange 对比截取范围
     * @return 提取到的字段属性信息字符串
     */
    public String getExtendFieldToJSONString(String formNumber, String matchRange) {
        // The last extension's form number, which is "" when the form has no extension.
        String lastFormNumber = extendFormId(formNumber);
        // 当前表单所有元数据字段信息
        Map<String, FieldAp> originalFieldApMap = getFieldApMap(formNumber, matchRange);
        // 扩展的最后一张子表单所有元数据字段信息
        Map<String, FieldAp> lastFieldApMap = getFieldApMap(lastFormNumber, matchRange);
        // 获取比较后的元数据字段信息
        Map<String, FieldAp> extendFieldMap = CommUtils.compareMapDiffKey(originalFieldApMap, lastFieldApMap);
        // 结果集不为空则根据字段id获取实体字段
        if (HRMapUtils.isEmpty(extendFieldMap)) {
            return "";
        }
        String lastFormId = MetadataDao.getIdByNumber(lastFormNumber, MetaCategory.Form);
        // Field properties come from the last extension's runtime entity metadata, and an entity
        // item is described only when its id equals a differing control id.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(lastFormId, MetaCategory.Entity);
        List<EntityItem<?>> entityItemList = entityMetadata.getItems().stream().filter(item -> extendFieldMap.containsKey(item.getId())).collect(Collectors.toList());
        List<Map<String, Object>> list = new ArrayList<>(8);
        for (EntityItem<?> entityItem : entityItemList) {
            // Non-field entity items are skipped; key and name come from the control, mustInput
            // from the entity field, and output order follows the entity items rather than the
            // diff map.
            if (entityItem instanceof Field) {
                String id = entityItem.getId();
                FieldAp fieldAp = extendFieldMap.get(id);
                Map<String, Object> map = new HashMap<>(3);
                map.put("key", fieldAp.getKey());
                map.put("name", fieldAp.getName().getLocaleValue());
                map.put("mustInput", ((Field) entityItem).isMustInput());
                list.add(map);
            }
        }
        return JSONObject.toJSONString(list);
    }

    /**
     * 获取继承后续表单
     *
     * @param formNumber 表单标识
     * @return 最后一张继承扩展表单的信息
     */
    private String extendFormId(String formNumber) {
        String entityIdStr = getEntityIdByFormNumber(formNumber);
        return getLastExtendMetaMsg(entityIdStr);
    }

    /**
     * 根据表单编码获取指定范围内指定类型下的字段映射
     *
     * @param formNumber 表单标识
     * @param matchRange 匹配范围
     * @return 字段映射
     */
    private Map<String, FieldAp> getFieldApMap(String formNumber, String matchRange) {
        Map<String, FieldAp> fieldApMap = new HashMap<>(8);
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        // An unknown form number or missing metadata gives an empty map rather than null.
        if (StringUtils.isEmpty(formId)) {
            return fieldApMap;
        }
        AbstractMetadata abstractMetadata = MetadataDao.readMeta(formId, MetaCategory.Form);
        if (HRObjectUtils.isEmpty(abstractMetadata)) {
            return fieldApMap;
        }
        FormMetadata formMeta = (FormMetadata) abstractMetadata;
        Predicate<ControlAp> predicate;
        // An unknown or null matchRange falls through to all FieldAp controls, entry fields
        // included.
        if (MatchExtendFieldRangeEnum.ENTITY_CONTROL_NO_ENTRY.getNumber().equals(matchRange)) {
            predicate = controlAp -> controlAp instanceof FieldAp && !(controlAp instanceof EntryFieldAp);
        } else if (MatchExtendFieldRangeEnum.ONLY_ENTRY_CONTROL.getNumber().equals(matchRange)) {
            predicate = controlAp -> controlAp instanceof EntryFieldAp;
        } else {
            predicate = controlAp -> controlAp instanceof FieldAp;
        }
        // Controls are keyed by id, and on duplicate ids the first control is kept.
        return formMeta.getItems().stream()
                .filter(controlAp -> predicate.test(controlAp))
                .map(controlAp -> (FieldAp) controlAp)
                .collect(Collectors.toMap(k -> k.getId(), v -> v, (k1, k2) -> k1));
    }


    /**
     * 返回目前设置了值的字段的必填属性
     *
     * @param formNumber 表单标识
     * @param map        字段映射
     * @return 目前设置了值的字段的必填属性字符串
     */
    public String setMustInputFlag(String formNumber, Map<String, Boolean> map) {
        // An unknown form returns "" and leaves the map untouched.
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        if (StringUtils.isEmpty(formId)) {
            return "";
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Entity);
        // Entity items are matched by key here, unlike the id matching in
        // getExtendFieldToJSONString.
        List<EntityItem<?>> entityItemList = entityMetadata.getItems().stream().filter(item -> map.containsKey(item.getKey())).collect(Collectors.toList());
        for (EntityItem<?> entityItem : entityItemList) {
            // Keys with a null value, or naming a non-field item or no item, keep their value; the
            // rest get the field's real flag, so {"age": false} becomes {"age": true} when age is
            // must-input.
            if ((entityItem instanceof Field) && (map.get(entityItem.getKey()) != null)) {
                map.put(entityItem.getKey(), ((Field) entityItem).isMustInput());
            }
        }
        // The caller's map is changed in place, and the whole map, untouched keys included, is
        // serialized to Base64.
        return SerializationUtils.serializeToBase64(map);
    }
}
