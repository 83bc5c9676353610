/*
 * Lists the two steps of appeal acceptance, under assessment coded 10 and in resolution coded 20,
 * each with a localized name. There is no lookup from a code here, so callers must compare
 * getNumber themselves.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉受理环节
 * AppealDealActvStatusEnum
 */
public enum  AppealDealActvStatusEnum {
    /**
     * 考核中
     */
    EXAM_IN("10", new MultiLangEnumBridge("考核中", "AppealDealActvStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 决议中
     */
    RESO_IN("20", new MultiLangEnumBridge("决议中", "AppealDealActvStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),

    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private AppealDealActvStatusEnum(String number, MultiLangEnumBridge bridge) {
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


    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
