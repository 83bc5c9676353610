/*
 * Maps the two audit result codes "10" (passed) and "20" (not passed) to enum constants whose
 * display text is loaded through a multilingual bridge. Two lookups by code exist: getName(String)
 * scans values() and returns the localized name, while getEnumByVal reads a map that the static
 * block fills once.
 */
package kd.tdc.caqm.bussiness.domain.audit.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description 审核结果
 */
public enum CerAuditResultEnum {
    PASSED("10", new MultiLangEnumBridge("通过", "CerAuditResultEnum_0", "tdc-caqm-business")),
    NO_PASS("20", new MultiLangEnumBridge("不通过", "CerAuditResultEnum_1", "tdc-caqm-business"));



    private String code;

    private MultiLangEnumBridge bridge = null;



    CerAuditResultEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns null both for a null code and for a code that matches no constant, such as "30".
     */
    public static String getName(String code) {
        if (null == code) {
            return null;
        }

        for (CerAuditResultEnum se : values()) {
            if (code.equals(se.getCode())) {
                return se.getName();
            }
        }

        return null;
    }

    public String getName() { return this.bridge.loadKDString(); }

    /**
     * The static block below fills this map after every constant exists. getEnumByVal("20")
     * returns NO_PASS, and an unknown code returns null.
     */
    private static final Map<String, CerAuditResultEnum> CER_AUDIT_RESULT_ENUM_MAP =
            Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (CerAuditResultEnum item : CerAuditResultEnum.values()) {
            CER_AUDIT_RESULT_ENUM_MAP.put(item.getCode(), item);
        }
    }

    public static CerAuditResultEnum getEnumByVal(String val) {
        return CER_AUDIT_RESULT_ENUM_MAP.get(val);
    }

}
