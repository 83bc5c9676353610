/*
 * Names the two outcomes of a resolution with the codes "10" and "20" and display names from the
 * bridge. Unlike the other enums here it keeps no lookup map, so finding a constant by code means
 * comparing getNumber against values().
 */
package kd.tdc.caqm.bussiness.domain.examine.enums;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/*
决议结果
 */
public enum ResolutionResultEnum {

    PASS("10", new MultiLangEnumBridge("通过", "ResolutionResultEnum_0", ResolutionResultEnum.Constants.TDC_CAQM_BUSINESS)),
    NO_PASS("20", new MultiLangEnumBridge("不通过", "ResolutionResultEnum_1", ResolutionResultEnum.Constants.TDC_CAQM_BUSINESS));

    private final String number;
    private final MultiLangEnumBridge bridge;

    ResolutionResultEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";

        private Constants() {
        }
    }

}
