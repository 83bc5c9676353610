/*
 * Enumerates whether a qualification's expiry is limited, pairing each stored code ("0" limited,
 * "1" unlimited) with a localized label. A static map is built once when the enum loads, from
 * values(). getEnumByVal uses it to turn a stored code back into its constant. getName resolves
 * the label through the bridge on each call.
 */
package kd.tdc.caqm.bussiness.domain.qualification.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description: 资证数据 - 资格到期限制
 */
public enum ExpiryDateLimitEnum {
    LIMIT("0", new MultiLangEnumBridge("有限期", "ExpiryDateLimitEnum_0", Constants.TDC_CAQM_BUSINESS)),
    NOLIMIT("1", new MultiLangEnumBridge("不限期", "ExpiryDateLimitEnum_1", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    /**
     * Keyed by number and filled by the static block below, so any code not carried by a constant
     * gives null from getEnumByVal.
     */
    private static final Map<String, ExpiryDateLimitEnum> EDU_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (ExpiryDateLimitEnum item : ExpiryDateLimitEnum.values()) {
            EDU_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }


    ExpiryDateLimitEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public static ExpiryDateLimitEnum getEnumByVal(String number){
        return EDU_STATUS_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
