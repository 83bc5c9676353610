/*
 * Maps material type codes 1 to 4, electronic, paper original, paper copy and hyperlink, to
 * constants with multi-language names, and offers a map lookup from code to constant.
 */
package kd.tdc.caqm.bussiness.domain.apply.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 材料类型
 */
public enum FileTypeEnum {
    // 1-电子版、2-纸质版原件、3-纸质版复印件、4-超链接
    ELECTRONIC_VERSION("1", new MultiLangEnumBridge("电子版", "FileTypeEnum_1", Constants.TDC_CAQM_BUSINESS)),
    PAPER_ORIGINAL("2", new MultiLangEnumBridge("纸质版原件", "FileTypeEnum_2", Constants.TDC_CAQM_BUSINESS)),
    HARD_COPY("3", new MultiLangEnumBridge("纸质版复印件", "FileTypeEnum_3", Constants.TDC_CAQM_BUSINESS)),
    HYPERLINK("4", new MultiLangEnumBridge("超链接", "FileTypeEnum_4", Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    /**
     * Keyed by file type number despite its name; built once in the static block after all four
     * constants exist.
     */
    private static final Map<String, FileTypeEnum> EDU_STATUS_ENUM_MAP;

    static {
        EDU_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(FileTypeEnum.values().length);
        for (FileTypeEnum item : FileTypeEnum.values()) {
            EDU_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    FileTypeEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Returns null for any code outside "1" to "4"; unlike some sibling enums, there is no name
     * lookup that falls back to an empty string.
     */
    public static FileTypeEnum getEnumByVal(String number) {
        return EDU_STATUS_ENUM_MAP.get(number);
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }
}
