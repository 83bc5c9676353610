/*
 * Lists the statuses of an appeal communication: waiting, terminated and completed, coded 10, 20
 * and 30. Each constant pairs its code with a localized name, and the two static lookups turn a
 * stored code back into the constant or into its display name.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉沟通状态
 * AppealCommStatusEnum
 */
public enum  AppealCommStatusEnum {
    /**
     * 待沟通
     */
    SUBMIT_NO("10", new MultiLangEnumBridge("待沟通", "AppealCommStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 已终止
     */
    HAS_ABANDON("20", new MultiLangEnumBridge("已终止", "AppealCommStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 已完成
     */
    APPEAL_DONE("30", new MultiLangEnumBridge("已完成", "AppealCommStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),
    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static  final Map<String, AppealCommStatusEnum> APPEALCOMM_STATUS_ENUM_MAP;
    static {
        // Sized from values().length, so the map can hold all three codes without resizing.
        APPEALCOMM_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealCommStatusEnum.values().length);
        for (final AppealCommStatusEnum item : AppealCommStatusEnum.values()) {
            APPEALCOMM_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }
    private AppealCommStatusEnum(String number, MultiLangEnumBridge bridge) {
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

    public static AppealCommStatusEnum getEnumByVal(String number)
    {
        return APPEALCOMM_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number)
    {
        // For example "30" yields the localized name of APPEAL_DONE, and a code such as "99"
        // yields an empty string.
        return Arrays.stream(AppealCommStatusEnum.values()).filter(row->HRStringUtils.equals(number, row.getNumber()))
                .map(AppealCommStatusEnum::getName).findAny().orElse("");
    }


    private static class Constants {
        /**
         * Nested so that the constant declarations above can name the resource group before the
         * enum's own static fields exist.
         */
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
