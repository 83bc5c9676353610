/*
 * Serializable view of one capacity item together with one of its grade entries and the group path
 * it sits under. The property names are the same strings CapGroupInfo puts in its column lists,
 * such as capItemName, capItemEntryName and groupInheritPathName. entityValue carries the values a
 * bill holds for this item, and itemMap carries extension values. groupInheritPath has no setter
 * and is filled only by the four-argument constructor.
 */
package kd.tdc.caqm.common.bo.qualistandard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 能力项信息
 */
public class CapItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long capItemId;

    private String capItemName;

    private String capItemDefinition;

    /**
     * 能力项等级（分录）id
     */
    private Long capItemEntryId;

    private String capItemEntryName;

    private String capItemEntryDefinition;

    /**
     * 分组继承路径，如：-12-34
     */
    private String groupInheritPath;

    private String groupInheritPathName;

    /**
     * 单据上该能力项的值（如自评结果）
     */
    private Map<String, Object> entityValue;

    /**
     * 扩展字段值
     */
    private Map<String, Object> itemMap = new HashMap<>();

    /**
     * Leaves every field null except itemMap, which starts as an empty map; entityValue stays null
     * until set, and groupInheritPath cannot be set at all on this path.
     */
    public CapItemInfo() {
    }

    /**
     * Takes primitive longs, so ids passed here can never be null; they are boxed into the Long
     * fields, while names and definitions are left for the setters.
     */
    public CapItemInfo(long capItemId, long capItemEntryId, String groupInheritPath, String groupInheritPathName) {
        this.capItemId = capItemId;
        this.capItemEntryId = capItemEntryId;
        this.groupInheritPath = groupInheritPath;
        this.groupInheritPathName = groupInheritPathName;
    }

    public Long getCapItemId() {
        return capItemId;
    }

    public void setCapItemId(Long capItemId) {
        this.capItemId = capItemId;
    }

    public String getCapItemName() {
        return capItemName;
    }

    public void setCapItemName(String capItemName) {
        this.capItemName = capItemName;
    }

    public String getCapItemDefinition() {
        return capItemDefinition;
    }

    public void setCapItemDefinition(String capItemDefinition) {
        this.capItemDefinition = capItemDefinition;
    }

    public Long getCapItemEntryId() {
        return capItemEntryId;
    }

    public void setCapItemEntryId(Long capItemEntryId) {
        this.capItemEntryId = capItemEntryId;
    }

    public String getCapItemEntryName() {
        return capItemEntryName;
    }

    public void setCapItemEntryName(String capItemEntryName) {
        this.capItemEntryName = capItemEntryName;
    }

    public String getCapItemEntryDefinition() {
        return capItemEntryDefinition;
    }

    public void setCapItemEntryDefinition(String capItemEntryDefinition) {
        this.capItemEntryDefinition = capItemEntryDefinition;
    }

    /**
     * Read-only: with no setter, this is null unless the four-argument constructor was used.
     */
    public String getGroupInheritPath() {
        return groupInheritPath;
    }

    public String getGroupInheritPathName() {
        return groupInheritPathName;
    }

    public void setGroupInheritPathName(String groupInheritPathName) {
        this.groupInheritPathName = groupInheritPathName;
    }

    /**
     * May return null, because unlike itemMap this field has no default.
     */
    public Map<String, Object> getEntityValue() {
        return entityValue;
    }

    public void setEntityValue(Map<String, Object> entityValue) {
        this.entityValue = entityValue;
    }

    public Map<String, Object> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<String, Object> itemMap) {
        this.itemMap = itemMap;
    }
}
