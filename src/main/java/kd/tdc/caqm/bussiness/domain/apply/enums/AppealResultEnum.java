/*
 * Pairs each final appeal result code with a page flag and a multi-language name, and builds two
 * lookup maps at class load so a constant can be found from either its code or its page flag.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉节点最终结果
 **/
public enum AppealResultEnum {

    // 10-通过、20-不通过
    APPEAL_RESULT_APPROVE("10", "caqm_empselfassess", new MultiLangEnumBridge("通过", "AppealResultEnum_0", Constants.TDC_CAQM_BUSINESS)),
    APPEAL_RESULT_DISAPPROVE("20", "caqm_qualexamine", new MultiLangEnumBridge("不通过", "AppealResultEnum_1", Constants.TDC_CAQM_BUSINESS));
    private final String number;
    /**
     * Second key besides number; each constant has a different flag, so PAGE_MAP holds one entry
     * per constant.
     */
    private final String pageFlag;
    private final MultiLangEnumBridge bridge;

    private static final Map<String, AppealResultEnum> APPEAL_RESULT_ENUM_MAP;
    private static final Map<String, AppealResultEnum> PAGE_MAP;

    static {
        APPEAL_RESULT_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealResultEnum.values().length);
        PAGE_MAP = Maps.newHashMapWithExpectedSize(AppealResultEnum.values().length);
        for (AppealResultEnum item : AppealResultEnum.values()) {
            APPEAL_RESULT_ENUM_MAP.put(item.getNumber(), item);
            // Both maps are filled in the same pass; a flag shared by two constants would leave
            // only the later one in PAGE_MAP.
            PAGE_MAP.put(item.getPageFlag(), item);
        }
    }

    AppealResultEnum(String number, String pageFlag, MultiLangEnumBridge bridge) {
        this.number = number;
        this.pageFlag = pageFlag;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getPageFlag() {
        return pageFlag;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public static AppealResultEnum getEnumByVal(String number) {
        return APPEAL_RESULT_ENUM_MAP.get(number);
    }

    /**
     * Returns null for a flag that no constant carries, such as any page name other than the two
     * declared.
     */
    public static AppealResultEnum getEnumByPageFlag(String pageFlag) {
        return PAGE_MAP.get(pageFlag);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
