/*
 * Maps the workflow decision codes "Consent", "Reject" and "Terminate" to constants whose
 * localized labels come from a multilingual bridge. getName(String) scans values(), and
 * getEnumByVal uses a code-keyed map built in the static block.
 */
package kd.tdc.caqm.bussiness.domain.audit.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description 审核工作流
 */
public enum CerAuditWorkFlowEnum {

    CONSENT("Consent", new MultiLangEnumBridge("同意", "CerAuditWorkFlowEnum_0", "tdc-caqm-business")),
    REJECT("Reject", new MultiLangEnumBridge("驳回", "CerAuditWorkFlowEnum_1", "tdc-caqm-business")),
    TERMINATE("Terminate", new MultiLangEnumBridge("不同意并终止", "CerAuditWorkFlowEnum_2", "tdc-caqm-business"));

    private String code;

    private MultiLangEnumBridge bridge = null;

    CerAuditWorkFlowEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Matching uses String.equals, so case counts: "consent" finds nothing and returns null, the
     * same result as a null code.
     */
    public static String getName(String code) {
        if (null == code) {
            return null;
        }

        for (CerAuditWorkFlowEnum se : values()) {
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
     * Filled once in the static block. Lookups are exact and case-sensitive, so
     * getEnumByVal("Reject") returns REJECT and any other spelling returns null.
     */
    private static final Map<String, CerAuditWorkFlowEnum> CER_AUDIT_WORK_FLOW_ENUM_MAP =
            Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (CerAuditWorkFlowEnum item : CerAuditWorkFlowEnum.values()) {
            CER_AUDIT_WORK_FLOW_ENUM_MAP.put(item.getCode(), item);
        }
    }

    public static CerAuditWorkFlowEnum getEnumByVal(String val) {
        return CER_AUDIT_WORK_FLOW_ENUM_MAP.get(val);
    }
}
