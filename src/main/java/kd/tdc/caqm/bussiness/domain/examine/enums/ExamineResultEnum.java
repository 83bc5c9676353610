/*
 * Lists the two results of an examination under the codes "10" and "20", with display names
 * supplied by the bridge. Only lookup by code is offered, through a map filled at class load;
 * there is no name-by-code helper.
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/*
考核结果
 */
public enum ExamineResultEnum {

    PASS("10", new MultiLangEnumBridge("通过", "ExamineResultEnum_0", ExamineResultEnum.Constants.TDC_CAQM_BUSINESS)),
    NO_PASS("20", new MultiLangEnumBridge("不通过", "ExamineResultEnum_1", ExamineResultEnum.Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, ExamineResultEnum> EX_RESULT_ENUM_MAP = Maps.newHashMapWithExpectedSize(ExamineResultEnum.values().length);

    static {
        // Runs after both constants are built; getEnumByVal("20") then yields NO_PASS, and any
        // other code, including null, yields null.
        for (ExamineResultEnum item : ExamineResultEnum.values()) {
            EX_RESULT_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ExamineResultEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ExamineResultEnum getEnumByVal(String number) {
        return EX_RESULT_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }

}
