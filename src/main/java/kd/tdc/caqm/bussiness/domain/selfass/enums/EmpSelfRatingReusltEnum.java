/*
 * Lists the two outcomes of an employee self-rating, "10" for meeting and "20" for not meeting the
 * requirement, each with the source of its localized label.
 */
package kd.tdc.caqm.bussiness.domain.selfass.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description: 员工评定结果
 */
public enum EmpSelfRatingReusltEnum {
    PASS("10",new MultiLangEnumBridge("符合","EmpSelfRatingReusltEnum_0",Constants.TDC_CAQM_BUSINESS)),
    NOT_PASS("20",new MultiLangEnumBridge("不符合","EmpSelfRatingReusltEnum_1",Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;


    EmpSelfRatingReusltEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    /**
     * There is no getName or code lookup in this enum, so callers take the bridge and load the
     * text themselves.
     */
    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
