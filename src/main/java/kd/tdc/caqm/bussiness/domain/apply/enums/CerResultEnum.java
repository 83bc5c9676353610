/*
 * Maps certification result codes 10 (passed) and 20 (not passed) to constants with multi-language
 * names. getEnumByVal uses a map built at class load and returns null on an unknown code, while
 * getEnumNameByVal scans the constants and returns an empty string when nothing matches.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 认证结果
 **/
public enum CerResultEnum {

    // 10-认证通过、20-认证未通过
    CER_PASS("10", new MultiLangEnumBridge("认证通过", "CerResultEnum_0", Constants.TDC_CAQM_BUSINESS)),

    CER_NOPASS("20", new MultiLangEnumBridge("认证未通过", "CerResultEnum_1", Constants.TDC_CAQM_BUSINESS));
    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * Holds one entry per constant, keyed by number, because the two numbers differ.
     */
    private static final Map<String, CerResultEnum> CER_RESULT_ENUM_MAP;

    static {
        CER_RESULT_ENUM_MAP = Maps.newHashMapWithExpectedSize(CerResultEnum.values().length);
        for (CerResultEnum item : CerResultEnum.values()) {
            CER_RESULT_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    CerResultEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static CerResultEnum getEnumByVal(String number) {
        return CER_RESULT_ENUM_MAP.get(number);
    }
    /**
     * With "20" the scan finds CER_NOPASS and returns its loaded name; with an unknown code such
     * as "15" it returns "".
     */
    public static String getEnumNameByVal(String number) {
        String name = "";
        Optional<CerResultEnum> op = Arrays.stream(CerResultEnum.values()).filter(item -> HRStringUtils.equals(number, item.getNumber())).findAny();
        if (op.isPresent()) {
            name = op.get().getName();
        }
        return name;
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
