/*
 * Carries one grade of a capacity item, its name and its description, both set once in the
 * constructor and only read back.
 */
package kd.tdc.caqm.common.bo;

/**
 * 能力项达标等级
 */
public class CapacityItemGradeBo {

    private String itemGradeName;

    private String itemGradeDesc;

    public CapacityItemGradeBo(String itemGradeName, String itemGradeDesc) {
        this.itemGradeName = itemGradeName;
        this.itemGradeDesc = itemGradeDesc;
    }

    public String getItemGradeName() {
        return itemGradeName;
    }

    public String getItemGradeDesc() {
        return itemGradeDesc;
    }
}
