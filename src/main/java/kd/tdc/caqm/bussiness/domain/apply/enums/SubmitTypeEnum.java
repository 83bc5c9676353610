/*
 * Maps submission type codes 1 (online) and 2 (offline) to constants with multi-language names,
 * and offers a map lookup from code to constant built at class load.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 提交类型
 */
public enum SubmitTypeEnum {
    // 1-线上提交、2-线下提交
    ONLINE_SUBMISSION("1", new MultiLangEnumBridge("线上提交", "SubmitTypeEnum_1", Constants.TDC_CAQM_BUSINESS)),
    OFFLINE_SUBMISSION("2", new MultiLangEnumBridge("线下提交", "SubmitTypeEnum_2", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, SubmitTypeEnum> EDU_STATUS_ENUM_MAP;

    static {
        EDU_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(FileTypeEnum.values().length);
        for (SubmitTypeEnum item : SubmitTypeEnum.values()) {
            // One entry per constant, keyed by number; the map's name is used as it stands, but it
            // holds submission types.
            EDU_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    SubmitTypeEnum(String number, MultiLangEnumBridge bridge) {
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
     * Returns null for any code other than "1" or "2".
     */
    public static SubmitTypeEnum getEnumByVal(String number) {
        return EDU_STATUS_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
