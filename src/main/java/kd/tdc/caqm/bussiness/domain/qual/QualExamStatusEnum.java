/*
 * Defines the examination statuses: pending "10", reviewed "20" and stopped "40". Each status has
 * a localised name loaded through MultiLangEnumBridge. getEnumByVal resolves a code through a map
 * built once at class initialisation. getEnumNameByVal linearly scans the constants and falls back
 * to an empty string.
 */
package kd.tdc.caqm.bussiness.domain.qual;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 认定状态
 *
 */
public enum QualExamStatusEnum {

    /**
     * QUALEXAM_NO
     */
    QUALEXAM_NO("10", new MultiLangEnumBridge("待审查", "QualExamStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),

    /**
     * QUALEXAM_DONE
     */
    QUALEXAM_DONE("20", new MultiLangEnumBridge("已审查", "QualExamStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * QUALEXAM_STOP
     */
    QUALEXAM_STOP("40", new MultiLangEnumBridge("已终止", "QualExamStatusEnum_3", Constants.TDC_CAQM_BUSINESS));
    /**
     * 编码
     */
    private final String number;

    /**
     * 名称
     */
    private final MultiLangEnumBridge bridge;

    /**
     * Keyed by the status code; populated once in the static block and only read afterwards.
     */
    private static final Map<String, QualExamStatusEnum> QUAL_STATUS_ENUM_MAP;

    static {
        QUAL_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);
        for (QualExamStatusEnum item : values()) {
            QUAL_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    QualExamStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public static QualExamStatusEnum getEnumByVal(String number) {
        // Codes are not contiguous: "30" matches no constant and returns null, just like null or
        // any unknown code.
        return QUAL_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number) {
        // Unlike getEnumByVal, a miss yields "" rather than null; for example, "40" gives the
        // localised "stopped" name.
        return Arrays.stream(values()).filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(QualExamStatusEnum::getName).findAny().orElse("");
    }

    private static class Constants {

        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
