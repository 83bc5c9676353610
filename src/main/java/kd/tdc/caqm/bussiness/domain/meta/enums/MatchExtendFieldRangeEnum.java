/*
 * Defines three match ranges for extended-field configuration, coded "1" to "3". Each range
 * carries a localised name that MultiLangEnumBridge loads from the tdc-caqm-business resource
 * project. A code-to-constant map is built once at class initialisation for getEnumByVal.
 * getEnumNameByVal scans the constants instead and returns a name rather than a constant.
 */
package kd.tdc.caqm.bussiness.domain.meta.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 资质扩展字段配置表-匹配范围
 *
 */
public enum MatchExtendFieldRangeEnum {

    /**
     * ALL_CONTROL
     */
    ALL_CONTROL("1", new MultiLangEnumBridge("元数据所有的控件", "MetaFormDesignEnum_0", Constants.TDC_CAQM_BUSINESS)),

    /**
     * ENTITY_CONTROL_NO_ENTRY
     */
    ENTITY_CONTROL_NO_ENTRY("2", new MultiLangEnumBridge("元数据主体控件,不包含分录", "MetaFormDesignEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * ONLY_ENTRY_CONTROL
     */
    ONLY_ENTRY_CONTROL("3", new MultiLangEnumBridge("仅分录的控件,不包含主体", "MetaFormDesignEnum_2", Constants.TDC_CAQM_BUSINESS));


    /**
     * 编码
     */
    private final String number;

    /**
     * 名称
     */
    private final MultiLangEnumBridge bridge;


    private static final Map<String, MatchExtendFieldRangeEnum> ENUM_MAP;

    static {
        // The static block runs after every constant is constructed, so values() already holds all
        // three entries.
        ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);
        for (MatchExtendFieldRangeEnum item : values()) {
            ENUM_MAP.put(item.getNumber(), item);
        }
    }

    MatchExtendFieldRangeEnum(String number, MultiLangEnumBridge bridge) {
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
     * A code that is not "1", "2" or "3", such as "9", yields null.
     */
    public static MatchExtendFieldRangeEnum getEnumByVal(String number) {
        return ENUM_MAP.get(number);
    }

    /**
     * For example, "2" gives the localised name of ENTITY_CONTROL_NO_ENTRY, and an unmatched code
     * gives "" instead of null.
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(values()).filter(er -> HRStringUtils.equals(number, er.getNumber()))
                .map(MatchExtendFieldRangeEnum::getName)
                .findAny().orElse("");
    }

    private static class Constants {

        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
