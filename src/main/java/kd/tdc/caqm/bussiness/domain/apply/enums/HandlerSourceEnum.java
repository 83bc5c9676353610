/*
 * Names the two handler sources, code 0 for committee members and 1 for other members, each with a
 * multi-language name; there is no lookup map, so callers compare getNumber themselves.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 处理人来源
 */
public enum HandlerSourceEnum {
    // 0-专委会成员、1-其他成员
    CTTEEPER("0", new MultiLangEnumBridge("专委会成员", "HandlerSourceEnum_0", Constants.TDC_CAQM_BUSINESS)),
    OTHER("1", new MultiLangEnumBridge("其他成员", "HandlerSourceEnum_1", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    HandlerSourceEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Asks the bridge on each call; the enum itself keeps no loaded name.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
