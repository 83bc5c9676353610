/*
 * Maps the stored status codes of an appeal review bill, "10", "20" and "30", to enum constants
 * whose display names come from a MultiLangEnumBridge. A static map built once from values() gives
 * code-to-constant lookup. getEnumNameByVal instead scans the constants and returns the matching
 * name.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉复核单 - 复核状态 - 枚举
 */
public enum AppealExamStatusEnum {

    EXAMINE_NO("10", new MultiLangEnumBridge("待复核",
            "AppealExamStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_DONE("20", new MultiLangEnumBridge("已复核",
            "AppealExamStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_TERMINATE("30", new MultiLangEnumBridge("已终止",
            "AppealExamStatusEnum_2", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, AppealExamStatusEnum> EX_STATUS_ENUM_MAP;

    static {
        // Runs after every constant has been built, so values() is complete. The three codes are
        // distinct, so no map entry overwrites another.
        EX_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ExamineStatusEnum.values().length);
        for (AppealExamStatusEnum item : values()) {
            EX_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    /**
     * 多语言资源所在工程
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

    AppealExamStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }


    /**
     * Returns null for a code that is not in the map, such as "40", so callers must check the
     * result before using it.
     */
    public static AppealExamStatusEnum getEnumByVal(String number) {
        return EX_STATUS_ENUM_MAP.get(number);
    }


    /**
     * Scans the constants rather than using the map, and yields the empty string instead of null
     * when nothing matches; for "20" it returns the name of EXAMINE_DONE.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(AppealExamStatusEnum.values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(AppealExamStatusEnum::getName).findAny()
                .orElse("");
    }
}
