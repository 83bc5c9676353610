/*
 * Maps the activity status codes, stored as strings, to constants with multi-language names. A
 * code can be looked up two ways: getEnumByVal uses a map built once at class load, and
 * getEnumNameByVal scans all constants and returns a name or an empty string.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 业务状态
 */
public enum ActvStatusEnum {
    // 10-员工自评、20-资格审查、30-认证考核、32-考核安排、35-考核评价、38-结果决议、40-认证审核
    SELF_ASSESS("10", new MultiLangEnumBridge("员工自评", "ActvStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    QUAL_EXAM("20", new MultiLangEnumBridge("资格审查", "ActvStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    CER_EXAMINE("30", new MultiLangEnumBridge("认证考核", "ActvStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),
    /**
     * Codes are not consecutive, since 32, 35 and 38 sit between 30 and 40, and the resource key
     * suffixes 4 to 6 do not follow declaration order, so changing a code or key here changes
     * which stored values and resources match.
     */
    EXAMINE_ARRANGE("32", new MultiLangEnumBridge("考核安排", "ActvStatusEnum_4", Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_EVALUATION("35", new MultiLangEnumBridge("考核评价", "ActvStatusEnum_5", Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_RESOLUTION("38", new MultiLangEnumBridge("结果决议", "ActvStatusEnum_6", Constants.TDC_CAQM_BUSINESS)),
    CER_RESAUDIT("40", new MultiLangEnumBridge("认证审核", "ActvStatusEnum_3", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, ActvStatusEnum> ACTV_STATUS_ENUM_MAP;

    static {
        // Runs after every constant is built, so values() is complete; each number must stay
        // unique, because a repeated number would overwrite the earlier entry.
        ACTV_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ActvStatusEnum.values().length);
        for (ActvStatusEnum item : ActvStatusEnum.values()) {
            ACTV_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ActvStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Returns null for a number with no constant, for example "31", while "35" yields
     * EXAMINE_EVALUATION.
     */
    public static ActvStatusEnum getEnumByVal(String number) {
        return ACTV_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number) {
        String name = "";
        Optional<ActvStatusEnum> op = Arrays.stream(ActvStatusEnum.values()).filter(item -> HRStringUtils.equals(number, item.getNumber())).findAny();
        if (op.isPresent()) {
            name = op.get().getName();
        }
        return name;
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
