/*
 * Lists the two outcomes of an appeal resolution bill, pass stored as "10" and no pass as "20".
 * Each constant pairs its stored code with a display name that getName asks its
 * MultiLangEnumBridge for on every call. Unlike the status enums beside it, it offers no lookup
 * from a code to a constant.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉决议单 - 决议结果 - 枚举
 */
public enum AppealResoResultEnum {

    /**
     * 通过
     */
    PASS("10", new MultiLangEnumBridge("通过",
            "AppealResoResultEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 不通过
     */
    NO_PASS("20", new MultiLangEnumBridge("不通过",
            "AppealResoResultEnum_1", Constants.TDC_CAQM_BUSINESS));


    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * 多语言资源所在工程
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

    AppealResoResultEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
