/*
 * Maps the four certification status codes, 10 awaiting submission, 20 in progress, 30 completed
 * and 40 terminated, to constants with multi-language names. Lookup from code to constant goes
 * through a map built once at class load, while lookup from code to name scans the constants and
 * falls back to an empty string.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 认证状态
 */
public enum CerStatusEnum {
    // 10-待提交、20-认证中、30-已完成、40-已终止
    SUBMIT_NO("10", new MultiLangEnumBridge("待提交", "CerStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    CER_IN("20", new MultiLangEnumBridge("认证中", "CerStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    CER_DONE("30", new MultiLangEnumBridge("已完成", "CerStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),
    CER_TERMINATE("40", new MultiLangEnumBridge("已终止", "CerStatusEnum_3", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, CerStatusEnum> CER_STATUS_ENUM_MAP;

    static {
        // Sized to the number of constants and filled after they are all constructed; the numbers
        // must stay unique, or a later constant would replace an earlier one.
        CER_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(CerStatusEnum.values().length);
        for (CerStatusEnum item : CerStatusEnum.values()) {
            CER_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    CerStatusEnum(String number, MultiLangEnumBridge bridge) {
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
     * Returns null for a code outside 10, 20, 30 and 40, so callers must check the result before
     * using it.
     */
    public static CerStatusEnum getEnumByVal(String number) {
        return CER_STATUS_ENUM_MAP.get(number);
    }
    public static String getEnumNameByVal(String number) {
        String name = "";
        Optional<CerStatusEnum> op = Arrays.stream(CerStatusEnum.values()).filter(item -> HRStringUtils.equals(number, item.getNumber())).findAny();
        if (op.isPresent()) {
            name = op.get().getName();
        }
        return name;
    }
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
