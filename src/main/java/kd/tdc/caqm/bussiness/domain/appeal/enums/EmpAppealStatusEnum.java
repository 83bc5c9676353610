/*
 * Maps the current appeal status on a grade bill to four codes: "10" not submitted, "20"
 * appealing, "30" done and "40" terminated. Each constant keeps its code and a bridge that
 * supplies its localized name. A static map gives code-to-constant lookup, and a stream scan gives
 * code-to-name lookup with an empty-string default.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 等级单-当前申诉状态 枚举
 */
public enum EmpAppealStatusEnum {

    SUBMIT_NO("10", new MultiLangEnumBridge ("待提交",
            "EmpAppealStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    APPEAL_IN("20", new MultiLangEnumBridge ("申诉中",
            "EmpAppealStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    APPEAL_DONE("30", new MultiLangEnumBridge ("已完成",
            "EmpAppealStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),
    APPEAL_TERMINATE("40", new MultiLangEnumBridge ("已终止",
            "EmpAppealStatusEnum_3", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, EmpAppealStatusEnum> EMPAPPEAL_STATUS_ENUM_MAP;

    static {
        // Filled in the static initializer, which runs only after all four constants exist; a
        // duplicated code would leave the later constant in the map.
        EMPAPPEAL_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(EmpAppealStatusEnum.values().length);
        for (EmpAppealStatusEnum item : EmpAppealStatusEnum.values()) {
            EMPAPPEAL_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    /**
     * 多语言资源所在工程
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

    EmpAppealStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() { return number; }

    public String getName() { return bridge.loadKDString(); }


    /**
     * Returns null when the code is not one of "10" to "40", so callers comparing the result must
     * guard against null.
     */
    public static EmpAppealStatusEnum getEnumByVal(String number) {
        return EMPAPPEAL_STATUS_ENUM_MAP.get(number);
    }


    /**
     * Returns the empty string when nothing matches; for "20" it yields the name of APPEAL_IN, the
     * status that other query code filters on.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(EmpAppealStatusEnum.values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(EmpAppealStatusEnum::getName).findAny()
                .orElse("");
    }
}
