/*
 * Holds the two statuses of a manager's appeal handling bill, waiting for acceptance coded 10 and
 * accepted coded 20, each with a localized name. Only getEnumByVal turns a stored code back into a
 * constant, through a map filled once when the enum loads; there is no name-by-code helper.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 管理人员单据状态
 * AppealDealStatusEnum
 */
public enum AppealDealStatusEnum {
    /**
     * 待受理
     */
    SUBMIT_NO("10", new MultiLangEnumBridge("待受理", "AppealDealStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 已受理
     */
    SUBMIT_YES("20", new MultiLangEnumBridge("已受理", "AppealDealStatusEnum_4", Constants.TDC_CAQM_BUSINESS)),
    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static  final Map<String, AppealDealStatusEnum> APPEALDEAL_STATUS_ENUM_MAP;
    static {
        APPEALDEAL_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealDealStatusEnum.values().length);
        for (final AppealDealStatusEnum item : AppealDealStatusEnum.values()) {
            APPEALDEAL_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }
    private AppealDealStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }
    public String getNumber()
    {
        return number;
    }
    public String getName()
    {
        return bridge.loadKDString();
    }

    public static AppealDealStatusEnum getEnumByVal(String number)
    {
        // An unrecognized or null code gives null, since HashMap.get returns null for a missing
        // key and accepts a null key.
        return APPEALDEAL_STATUS_ENUM_MAP.get(number);
    }


    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
