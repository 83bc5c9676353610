/*
 * Holds the five states of an examination arrangement, each tied to a string code from "10" to
 * "50" and a display name fetched through the bridge. A code-keyed map filled during class loading
 * backs getEnumByVal, and getEnumNameByVal scans the constants to give a name for a code.
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 考核安排状态
 */
public enum ExamineArrangeEnum {

    ARRANGE_START("10", new MultiLangEnumBridge("待启动", "ExamineArrangeEnum_0", Constants.TDC_CAQM_BUSINESS)),
    ARRANGE_CHECKING("20", new MultiLangEnumBridge("考核中", "ExamineArrangeEnum_1", Constants.TDC_CAQM_BUSINESS)),
    ARRANGE_DECISION("30", new MultiLangEnumBridge("决议中", "ExamineArrangeEnum_2", Constants.TDC_CAQM_BUSINESS)),
    ARRANGE_COMPLETE("40", new MultiLangEnumBridge("已完成","ExamineArrangeEnum_3", Constants.TDC_CAQM_BUSINESS)),
    ARRANGE_TERMINATE("50", new MultiLangEnumBridge("已终止", "ExamineArrangeEnum_4", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * Keyed by getNumber; getEnumByVal("30") returns ARRANGE_DECISION, and an unknown code returns
     * null.
     */
    private static final Map<String, ExamineArrangeEnum> SCH_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ExamineArrangeEnum.values().length);

    static {
        for (ExamineArrangeEnum item : ExamineArrangeEnum.values()) {
            SCH_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ExamineArrangeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ExamineArrangeEnum getEnumByVal(String number) {
        return SCH_STATUS_ENUM_MAP.get(number);
    }

    /**
     * Returns an empty string, not null, when no code matches; with unique codes at most one
     * constant passes the filter, so findAny has only one possible result.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(ExamineArrangeEnum::getName)
                .findAny()
                .orElse("");
    }

    /**
     * Nested so the constant declarations at the top can name the resource string without a
     * forward reference to a field declared later in the enum.
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }
}
