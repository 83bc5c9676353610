/*
 * Maps the resolution status codes of an appeal resolution bill, "10" pending, "20" done and "30"
 * stopped, to constants with multilingual display names. A static map filled once from values()
 * serves getEnumByVal, and getEnumNameByVal turns a code straight into its display name by
 * scanning the constants.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉决议单 - 决议状态 - 枚举
 */
public enum AppealResoStatusEnum {

    RESOLUTION_NO("10", new MultiLangEnumBridge("待决议",
            "AppealResoStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    RESOLUTION_DONE("20", new MultiLangEnumBridge("已决议",
            "AppealResoStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),
    RESOLUTION_STOP("30", new MultiLangEnumBridge("已终止",
            "AppealResoStatusEnum_2", Constants.TDC_CAQM_BUSINESS));


    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, AppealResoStatusEnum> RESO_STATUS_ENUM_MAP;

    static {
        // The map is sized from this enum's own constant count and keyed by the distinct codes, so
        // the lookup holds exactly three entries.
        RESO_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealResoStatusEnum.values().length);
        for (AppealResoStatusEnum item : AppealResoStatusEnum.values()) {
            RESO_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    /**
     * 多语言资源所在工程
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

    AppealResoStatusEnum(String number, MultiLangEnumBridge bridge) {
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
     * A code that no constant carries, including null, gives null rather than an exception.
     */
    public static AppealResoStatusEnum getEnumByVal(String number) {
        return RESO_STATUS_ENUM_MAP.get(number);
    }


    /**
     * Falls back to the empty string for an unknown code; for example "30" resolves to the name of
     * RESOLUTION_STOP, while "99" resolves to "".
     */
    public static String getEnumNameByVal(String number) {
        return Arrays.stream(AppealResoStatusEnum.values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(AppealResoStatusEnum::getName).findAny()
                .orElse("");
    }
}
