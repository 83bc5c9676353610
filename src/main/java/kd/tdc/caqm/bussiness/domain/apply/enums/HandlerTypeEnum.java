/*
 * Names the three handler types, 10 judge, 20 group leader and 30 committee member, each with a
 * multi-language name; no lookup by code is provided, so the caller must match a stored code
 * against getNumber.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 处理人类型
 */
public enum HandlerTypeEnum {
    // 10-评委、20-组长、30-专委
    EXAMINER("10", new MultiLangEnumBridge("评委", "HandlerTypeEnum_0", Constants.TDC_CAQM_BUSINESS)),
    LEADER("20", new MultiLangEnumBridge("组长", "HandlerTypeEnum_1", Constants.TDC_CAQM_BUSINESS)),
    COMMITTER("30", new MultiLangEnumBridge("专委", "HandlerTypeEnum_2", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    HandlerTypeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
