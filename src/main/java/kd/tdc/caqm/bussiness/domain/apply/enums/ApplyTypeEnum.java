/*
 * Maps the application type codes 10 (planned) and 20 (unplanned) to constants and display names,
 * with a map lookup that returns null for unknown codes and a name lookup that returns an empty
 * string instead.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申请类型
 */
public enum ApplyTypeEnum {
    // 10-按计划申请、20-非计划申请
    PLAN_APPLY("10", new MultiLangEnumBridge("按计划申请", "ApplyTypeEnum_0", "tdc-caqm-business")),
    NOT_PLAN_APPLY("20", new MultiLangEnumBridge("非计划申请", "ApplyTypeEnum_1", "tdc-caqm-business"));

    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * Keyed by application type number despite its name; filled once in the static block after all
     * constants exist.
     */
    private static final Map<String, ApplyTypeEnum> CER_STATUS_ENUM_MAP;

    static {
        CER_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ApplyTypeEnum.values().length);
        for (ApplyTypeEnum item : ApplyTypeEnum.values()) {
            CER_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ApplyTypeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ApplyTypeEnum getEnumByVal(String number) {
        return CER_STATUS_ENUM_MAP.get(number);
    }

    /**
     * Scans all constants rather than using the map; for "30" no constant matches, so the result
     * is "" and never null.
     */
    public static String getEnumNameByVal(String number) {
        String name = "";
        Optional<ApplyTypeEnum> op = Arrays.stream(ApplyTypeEnum.values()).filter(item -> HRStringUtils.equals(number, item.getNumber())).findAny();
        if (op.isPresent()) {
            name = op.get().getName();
        }
        return name;
    }
}
