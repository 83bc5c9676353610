/*
 * Lists the allowed score decimal scales, zero to two, with each value equal to its name.
 * getNameByValue maps a stored value to its name by a linear scan.
 */
package kd.tdc.caqm.common.enums.assessform;

import java.util.Arrays;

/**
 * 评定表分数小数位数；名称即小数位数，供设置数值精度
 */
public enum AssessFormDecimalScaleEnum {
    ZERO("0", "0"),
    ONE("1", "1"),
    TWO("2", "2");

    private final String value;

    private final String name;

    AssessFormDecimalScaleEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * 按值取小数位数，未知值返回空串
     */
    public static String getNameByValue(String value) {
        // Calls equals on the constant's value, so a null argument matches nothing and returns ""
        // instead of throwing; "1" gives "1", while "3" gives "".
        return Arrays.stream(values()).filter(item -> item.value.equals(value)).map(AssessFormDecimalScaleEnum::getName)
                .findFirst().orElse("");
    }
}
