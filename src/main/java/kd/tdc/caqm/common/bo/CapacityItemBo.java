/*
 * Holds one capacity item's name and its list of grades, fixed by the constructor with no setters;
 * the grade list is the caller's own list, not a copy.
 */
package kd.tdc.caqm.common.bo;

import java.util.List;

/**
 * 能力项及其达标等级
 */
public class CapacityItemBo {

    private String itemName;

    private List<CapacityItemGradeBo> itemGrades;

    public CapacityItemBo(String itemName, List<CapacityItemGradeBo> itemGrades) {
        this.itemName = itemName;
        this.itemGrades = itemGrades;
    }

    public String getItemName() {
        return itemName;
    }

    public List<CapacityItemGradeBo> getItemGrades() {
        return itemGrades;
    }
}
