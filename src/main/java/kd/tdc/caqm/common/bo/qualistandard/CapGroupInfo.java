/*
 * Serializable description of one capacity group: id, name, type, three flags, its capacity items
 * and extension values. Besides holding data, it builds the list of display columns for a group.
 * getEmpFieldNames and getExamFieldNames both take the group type as an argument, not from the
 * type field. Each call replaces fieldNames with a new list, and getFieldNames returns whichever
 * list was built last. Type "1" shows the item's grade-entry name and definition, and any other
 * type shows the item definition. The employee view then appends three self-assessment keys, and
 * the examiner view appends one rating key.
 */
package kd.tdc.caqm.common.bo.qualistandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 能力项分组信息
 */
public class CapGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分组类型：1-按等级评定的分组（展示目标等级及其定义）
     */
    private static final String RANK_GROUP_TYPE = "1";

    private Long capacityGroupId;

    private String capacityGroupName;

    private String type;

    private boolean check;

    private boolean selfAssess;

    private boolean examinerAssess;

    /**
     * 展示列（CapItemInfo属性或能力项单据值的键），由getEmpFieldNames/getExamFieldNames按分组类型设置
     */
    private List<String> fieldNames = new ArrayList<>();

    /**
     * Starts empty rather than null, so callers can add items at once; the setter can swap in any
     * list, null included.
     */
    private List<CapItemInfo> capItemInfos = new ArrayList<>();

    /**
     * 扩展字段值
     */
    private Map<String, Object> groupMap = new HashMap<>();

    /**
     * 设置并返回员工自评展示列
     *
     * @param type 分组类型
     * @return 展示列
     */
    public List<String> getEmpFieldNames(String type) {
        // Always starts from a fresh list, so repeated calls don't stack columns; for type "1"
        // this gives four item columns plus three, seven in all, and for any other type three plus
        // three, six.
        fieldNames = itemFieldNames(type);
        fieldNames.addAll(Arrays.asList("selfassres", "selfsummary", "attachmentfield"));
        return fieldNames;
    }

    /**
     * 设置并返回考核人评价展示列
     *
     * @param type 分组类型
     * @return 展示列
     */
    public List<String> getExamFieldNames(String type) {
        // Overwrites whatever columns an earlier employee call set; for any type other than "1",
        // null included, the result is groupInheritPathName, capItemName, capItemDefinition,
        // examratingresult.
        fieldNames = itemFieldNames(type);
        fieldNames.add("examratingresult");
        return fieldNames;
    }

    /**
     * Wraps the fixed lists in a new ArrayList on every call because both callers append to the
     * result; the list from Arrays.asList alone would throw UnsupportedOperationException on add.
     */
    private static List<String> itemFieldNames(String type) {
        // The constant comes first so a null type falls through to the item-definition columns
        // instead of throwing.
        if (RANK_GROUP_TYPE.equals(type)) {
            return new ArrayList<>(Arrays.asList("groupInheritPathName", "capItemName", "capItemEntryName",
                    "capItemEntryDefinition"));
        }
        return new ArrayList<>(Arrays.asList("groupInheritPathName", "capItemName", "capItemDefinition"));
    }

    /**
     * Empty until one of the two column builders runs. After that it is the very list that builder
     * returned, so edits through either reference are shared.
     */
    public List<String> getFieldNames() {
        return fieldNames;
    }

    public Long getCapacityGroupId() {
        return capacityGroupId;
    }

    public void setCapacityGroupId(Long capacityGroupId) {
        this.capacityGroupId = capacityGroupId;
    }

    public String getCapacityGroupName() {
        return capacityGroupName;
    }

    public void setCapacityGroupName(String capacityGroupName) {
        this.capacityGroupName = capacityGroupName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isSelfAssess() {
        return selfAssess;
    }

    public void setSelfAssess(boolean selfAssess) {
        this.selfAssess = selfAssess;
    }

    public boolean isExaminerAssess() {
        return examinerAssess;
    }

    public void setExaminerAssess(boolean examinerAssess) {
        this.examinerAssess = examinerAssess;
    }

    public List<CapItemInfo> getCapItemInfos() {
        return capItemInfos;
    }

    public void setCapItemInfos(List<CapItemInfo> capItemInfos) {
        this.capItemInfos = capItemInfos;
    }

    public Map<String, Object> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<String, Object> groupMap) {
        this.groupMap = groupMap;
    }
}
