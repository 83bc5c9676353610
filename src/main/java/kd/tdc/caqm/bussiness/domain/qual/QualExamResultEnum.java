/*
 * Defines the two examination results, pass "10" and fail "20", each with a localised name loaded
 * through MultiLangEnumBridge. A map built at class initialisation resolves a stored code back to
 * its constant.
 */
package kd.tdc.caqm.bussiness.domain.qual;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 认定结果
 *
 */
public enum QualExamResultEnum {

    /**
     * QUALEXAM_PASS
     */
    QUALEXAM_PASS("10", new MultiLangEnumBridge("通过", "QualExamResultEnum_0", Constants.TDC_CAQM_BUSINESS)),

    /**
     * QUALEXAM_NOPASS
     */
    QUALEXAM_NOPASS("20", new MultiLangEnumBridge("不通过", "QualExamResultEnum_1", Constants.TDC_CAQM_BUSINESS));


    /**
     * 编码
     */
    private final String number;

    /**
     * 名称
     */
    private final MultiLangEnumBridge bridge;

    /**
     * Filled in the static block below, after both constants exist, and only read afterwards.
     */
    private final static Map<String, QualExamResultEnum> QUAL_RESULT_ENUM_MAP;

    static {
        QUAL_RESULT_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);
        for (QualExamResultEnum item : values()) {
            QUAL_RESULT_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    QualExamResultEnum(String number, MultiLangEnumBridge bridge) {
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
     * Returns null for any code other than "10" or "20", so callers must check before calling
     * getName.
     */
    public static QualExamResultEnum getEnumByVal(String number) {
        return QUAL_RESULT_ENUM_MAP.get(number);
    }

    private static class Constants {

        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
