/*
 * Maps the three audit status codes "10" (to audit), "20" (audited) and "30" (terminated) to
 * constants that carry a localized name from a multilingual bridge. There are three lookups by
 * code. getName(String) loops over values() and returns null on a miss. getEnumByVal reads a map
 * that the static block fills. getEnumNameByVal streams the constants and returns an empty string
 * on a miss.
 */
package kd.tdc.caqm.bussiness.domain.audit.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description 审核状态
 */
public enum CerAuditStatusEnum {

    TO_AUDIT("10", new MultiLangEnumBridge("待审核", "CerAuditStatusEnum_0", "tdc-caqm-business")),
    DONE_AUDIT("20", new MultiLangEnumBridge("已审核", "CerAuditStatusEnum_1", "tdc-caqm-business")),
    TER_AUDIT("30", new MultiLangEnumBridge("审核终止", "CerAuditStatusEnum_2", "tdc-caqm-business"));

    private String code;

    private MultiLangEnumBridge bridge = null;

    CerAuditStatusEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * A null code returns null at once, and an unmatched code such as "40" also falls through to
     * null.
     */
    public static String getName(String code) {
        if (null == code) {
            return null;
        }

        for (CerAuditStatusEnum se : values()) {
            if (code.equals(se.getCode())) {
                return se.getName();
            }
        }

        return null;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }


    /**
     * This map is keyed by code and filled once in the static block, because it can only be built
     * after all constants exist. Codes are distinct, so no entry overwrites another.
     */
    private static final Map<String, CerAuditStatusEnum> CER_AUDIT_STATUS_ENUM_MAP =
            Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (CerAuditStatusEnum item : CerAuditStatusEnum.values()) {
            CER_AUDIT_STATUS_ENUM_MAP.put(item.getCode(), item);
        }
    }

    public static CerAuditStatusEnum getEnumByVal(String number) {
        return CER_AUDIT_STATUS_ENUM_MAP.get(number);
    }



    /**
     * Unlike getName, a miss yields "" rather than null, so callers can display the result
     * directly. Codes are unique, so findAny can match at most one constant.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(CerAuditStatusEnum.values()).filter(row -> HRStringUtils.equals(number, row.getCode()))
                .map(CerAuditStatusEnum::getName).findAny().orElse("");
    }
}
