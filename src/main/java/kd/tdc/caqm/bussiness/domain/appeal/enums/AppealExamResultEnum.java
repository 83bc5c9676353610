/*
 * Enumerates the outcomes of a recheck evaluation, pass coded 10, fail coded 20 and abstain coded
 * 30, each paired with a localized name. A code-to-constant map, built once in the static
 * initializer, backs getEnumByVal.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 复核评价结果枚举
 * AppealExamResultEnum
 */
public enum  AppealExamResultEnum {
    /**
     * 通过
     */
    PASS("10", new MultiLangEnumBridge("通过", "AppealExamResultEnum_0", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 不通过
     */
    NO_PASS("20", new MultiLangEnumBridge("不通过", "AppealExamResultEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 弃权
     */
    GIVE_UP("30", new MultiLangEnumBridge("弃权", "AppealExamResultEnum_2", Constants.TDC_CAQM_BUSINESS)),
    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static  final Map<String, AppealExamResultEnum> EX_RESULT_ENUM_MAP;
    static {
        // Filled from values() in declaration order; every code is distinct, so the map ends with
        // exactly one entry per constant.
        EX_RESULT_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealExamResultEnum.values().length);
        for (final AppealExamResultEnum item : AppealExamResultEnum.values()) {
            EX_RESULT_ENUM_MAP.put(item.getNumber(), item);
        }
    }
    private AppealExamResultEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }
    public String getNumber()
    {
        return number;
    }
    public String getName()
    {
        return bridge.loadKDString();
    }

    public static AppealExamResultEnum getEnumByVal(String number)
    {
        // For example "20" returns NO_PASS and "40" returns null.
        return EX_RESULT_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
