/*
 * Gives the three states an individual examination can be in, each with a string code and a
 * display name from the bridge. getEnumByVal reads a code-keyed map built once at class load and
 * returns null for unknown codes, while getEnumNameByVal scans the constants and returns an empty
 * string instead.
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/*
考核状态
 */
public enum ExamineStatusEnum {

    EXAMINE_NO("10", new MultiLangEnumBridge("待考核", "ExamineStatusEnum_0", ExamineStatusEnum.Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_DONE("20", new MultiLangEnumBridge("已考核", "ExamineStatusEnum_1", ExamineStatusEnum.Constants.TDC_CAQM_BUSINESS)),
    EXAMINE_TERMINATE("30", new MultiLangEnumBridge("已终止", "ExamineStatusEnum_2", ExamineStatusEnum.Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, ExamineStatusEnum> EX_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(ExamineStatusEnum.values().length);

    static {
        // Filled here rather than in the constructor, which may not use this static field;
        // duplicate codes would leave only the last constant mapped.
        for (ExamineStatusEnum item : ExamineStatusEnum.values()) {
            EX_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    ExamineStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * The text is fetched from the bridge on every call rather than kept in a field.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    public static ExamineStatusEnum getEnumByVal(String number) {
        return EX_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number) {
        return Arrays.stream(values())
                .filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(ExamineStatusEnum::getName)
                .findAny()
                .orElse("");
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }

}
