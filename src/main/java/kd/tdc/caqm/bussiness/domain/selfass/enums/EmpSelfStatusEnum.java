/*
 * Names the three states of an employee self-assessment: waiting, done and terminated, stored as
 * codes "10", "20" and "30". A static map keyed by code is filled once when the enum loads.
 * getEnumByVal turns a stored code into its constant, and getName gives the localized label.
 */
package kd.tdc.caqm.bussiness.domain.selfass.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description: 资证数据 - 员工自评状态 enum
 */
public enum EmpSelfStatusEnum {
    EMPSELF_NO("10", new MultiLangEnumBridge("待自评", "EmpSelfStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    EMPSELF_DONE("20", new MultiLangEnumBridge("已完成", "EmpSelfStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    EMPSELF_STOP("30", new MultiLangEnumBridge("已终止", "EmpSelfStatusEnum_2", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, EmpSelfStatusEnum> EMP_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (EmpSelfStatusEnum item : EmpSelfStatusEnum.values()) {
            EMP_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }


    EmpSelfStatusEnum(String number, MultiLangEnumBridge bridge) {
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
     * Yields null for an unknown or null code, so callers must check the result before calling
     * getName on it.
     */
    public static EmpSelfStatusEnum getEnumByVal(String number) {
        return EMP_STATUS_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
