/*
 * Tracks the three resolution states RESOLUTION_NO, RESOLUTION_DONE and RESOLUTION_STOP under the
 * codes "10", "20" and "30", with names supplied by the bridge. getEnumByVal answers from a map
 * built at class load and returns null for unknown codes; getEnumNameByVal scans values() and
 * returns an empty string in that case.
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 决议安排状态
 */
public enum ResolutionStatusEnum {

    RESOLUTION_NO("10", new MultiLangEnumBridge("待决议", "ResolutionStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    RESOLUTION_DONE("20", new MultiLangEnumBridge("已决议", "ResolutionStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    RESOLUTION_STOP("30", new MultiLangEnumBridge("已终止", "ResolutionStatusEnum_2", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * Holds one entry per constant, keyed by code; getEnumByVal("30") returns RESOLUTION_STOP.
     */
    private static final Map<String, ResolutionStatusEnum> RESO_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ResolutionStatusEnum.values().length);

    static {
        for (ResolutionStatusEnum item : ResolutionStatusEnum.values()) {
            RESO_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ResolutionStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ResolutionStatusEnum getEnumByVal(String number) {
        return RESO_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number) {
        return Arrays.stream(values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(ResolutionStatusEnum::getName)
                .findAny()
                .orElse("");
    }

    /**
     * Nested so the constant declarations above can name the resource string without a forward
     * reference to a field declared later in the enum.
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }

}
