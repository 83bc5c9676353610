/*
 * Holds a capacity group's name and its list of capacity items, set only through the constructor
 * and read through getters; the list is kept as the caller passed it, so later changes to that
 * list show through.
 */
package kd.tdc.caqm.common.bo;

import java.util.List;

/**
 * 能力组（任职资格标准展示用）
 */
public class CapacityGroupBo {

    private String capacityName;

    private List<CapacityItemBo> capacityItems;

    public CapacityGroupBo(String capacityName, List<CapacityItemBo> capacityItems) {
        this.capacityName = capacityName;
        this.capacityItems = capacityItems;
    }

    public String getCapacityName() {
        return capacityName;
    }

    public List<CapacityItemBo> getCapacityItems() {
        return capacityItems;
    }
}
