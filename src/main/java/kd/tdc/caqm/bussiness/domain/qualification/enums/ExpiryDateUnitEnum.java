/*
 * Enumerates the units an expiry period can be given in, each carried as a string code with a
 * localized label. A lookup from code back to constant is built once in a static block and read by
 * getEnumByVal.
 */
package kd.tdc.caqm.bussiness.domain.qualification.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * @Description: 资证数据 - 资格到期单位 enum
 */
public enum ExpiryDateUnitEnum {
    YEAR("12", new MultiLangEnumBridge("年", "ExpiryDateUnitEnum_0", Constants.TDC_CAQM_BUSINESS)),
    MONTH("1", new MultiLangEnumBridge("月", "ExpiryDateUnitEnum_1", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;
    /**
     * Sized for the two constants; Java runs the static block as part of enum initialization, so
     * the map is complete before any getEnumByVal call.
     */
    private static final Map<String, ExpiryDateUnitEnum> EDU_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);

    static {
        for (ExpiryDateUnitEnum item : ExpiryDateUnitEnum.values()) {
            EDU_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }


    ExpiryDateUnitEnum(String number, MultiLangEnumBridge bridge) {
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
     * Returns null for any code other than "12" or "1", including null, since a HashMap lookup
     * accepts a null key.
     */
    public static ExpiryDateUnitEnum getEnumByVal(String number){
        return EDU_STATUS_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
