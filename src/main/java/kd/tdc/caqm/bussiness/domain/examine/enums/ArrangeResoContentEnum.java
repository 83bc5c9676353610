/*
 * Maps the string code of a resolution arrangement's content to a constant with a display name.
 * Lookups by code go through a map filled once when the class loads, and names come from the
 * bridge each time getName is called.
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 决议安排内容
 */
public enum ArrangeResoContentEnum {

    RESULT("10", new MultiLangEnumBridge("认证结果", "ArrangeResoContentEnum_0", Constants.TDC_CAQM_BUSINESS)),
    STAND_RESULT("20", new MultiLangEnumBridge("能力素质结果和认证结果", "ArrangeResoContentEnum_1", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, ArrangeResoContentEnum> ENUM_MAP = Maps.newHashMapWithExpectedSize(ArrangeResoContentEnum.values().length);

    static {
        // Filled here because an enum constructor may not use a non-constant static field; codes
        // must stay unique, or put keeps only the last constant for a code.
        for (ArrangeResoContentEnum item : ArrangeResoContentEnum.values()) {
            ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ArrangeResoContentEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ArrangeResoContentEnum getEnumByVal(String number) {
        return ENUM_MAP.get(number);
    }

    /**
     * Linear scan that returns an empty string, not null, for an unmatched code; for example "15"
     * gives "" here while getEnumByVal("15") gives null.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(ArrangeResoContentEnum::getName)
                .findAny()
                .orElse("");
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }

}
