/*
 * Holds the two result icon codes, 1 for appeal and 10 for changed result, with no name or lookup.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

/**
 * 节点最终结果图标
 **/
public enum ResultIconEnum {

    // 1-申诉、10-变更结果
    ICON_APPEAL("1"),
    ICON_CHG_RESULT("10");
    private final String number;

    ResultIconEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
