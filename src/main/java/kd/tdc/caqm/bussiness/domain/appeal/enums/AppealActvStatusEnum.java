/*
 * Lists the steps of the appeal process. Each step has a two-digit string code stored on bills and
 * a localized display name resolved through a MultiLangEnumBridge. A code-to-constant map built at
 * class load serves getEnumByVal, while getEnumNameByVal scans the constants for the display name.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉流程环节
 * AppealActvStatusEnum
 */
public enum  AppealActvStatusEnum {
    /**
     * 申诉受理
     */
    APPEAL_DEAL("10", new MultiLangEnumBridge("申诉受理", "AppealActvStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 复核安排
     */
    APPEAL_ARRANGE("20", new MultiLangEnumBridge("复核安排", "AppealActvStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 复核评价
     */
    APPEAL_EXAMING("30", new MultiLangEnumBridge("复核评价", "AppealActvStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 申诉决议
     */
    APPEAL_RESO("40", new MultiLangEnumBridge("申诉决议", "AppealActvStatusEnum_3", Constants.TDC_CAQM_BUSINESS)),


    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static  final Map<String, AppealActvStatusEnum> APPEAL_ACTV_STATUS_ENUM_MAP;
    static {
        // Runs after every constant exists, since enum constants are created before the rest of
        // the static initialization; the four codes are distinct, so no entry overwrites another.
        APPEAL_ACTV_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealActvStatusEnum.values().length);
        for (final AppealActvStatusEnum item : AppealActvStatusEnum.values()) {
            APPEAL_ACTV_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }
    private AppealActvStatusEnum(String number, MultiLangEnumBridge bridge) {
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

    public static AppealActvStatusEnum getEnumByVal(String number)
    {
        return APPEAL_ACTV_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number)
    {
        // Returns an empty string, never null, when no code matches, so the result can go straight
        // into display data; getEnumByVal instead returns null for an unknown code.
        return Arrays.stream(AppealActvStatusEnum.values()).filter(row->HRStringUtils.equals(number, row.getNumber()))
                .map(AppealActvStatusEnum::getName).findAny().orElse("");
    }


    /**
     * Holds the resource group name outside the enum because the constant arguments above cannot
     * refer to the enum's own static fields, which are not yet initialized at that point.
     */
    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
