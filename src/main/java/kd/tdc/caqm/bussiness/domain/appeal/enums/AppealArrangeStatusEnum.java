/*
 * Lists the statuses of an appeal recheck arrangement bill: waiting to start, rechecking,
 * resolving, completed and terminated, coded 10 to 50. Each constant pairs its code with a
 * localized name. getEnumByVal resolves a code through a map filled at class load, while
 * getEnumNameByVal turns a code into display text by a linear scan.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 申诉复核安排单据状态
 * AppealArrangeStatusEnum
 */
public enum  AppealArrangeStatusEnum {
    /**
     * 待启动
     */
    START_NO("10", new MultiLangEnumBridge("待启动", "AppealArrangeStatusEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 复核中
     */
    EXAMINE_IN("20", new MultiLangEnumBridge("复核中", "AppealArrangeStatusEnum_1", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 决议中
     */
    RESO_IN("30", new MultiLangEnumBridge("决议中", "AppealArrangeStatusEnum_2", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 已完成
     */
    HAS_DONE("40", new MultiLangEnumBridge("已完成", "AppealArrangeStatusEnum_3", Constants.TDC_CAQM_BUSINESS)),

    /**
     * 已终止
     */
    APPEAL_TERMINATE("50", new MultiLangEnumBridge("已终止", "AppealArrangeStatusEnum_4", Constants.TDC_CAQM_BUSINESS)),
    /**
     * The lone semicolon ends the constant list; a new status goes above it and needs a code used
     * by no other constant, or the lookup map would keep only the last constant with that code.
     */
    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static  final Map<String, AppealArrangeStatusEnum> APPEALARR_STATUS_ENUM_MAP;
    static {
        APPEALARR_STATUS_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealArrangeStatusEnum.values().length);
        for (final AppealArrangeStatusEnum item : AppealArrangeStatusEnum.values()) {
            APPEALARR_STATUS_ENUM_MAP.put(item.getNumber(), item);
        }
    }
    private AppealArrangeStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }
    public String getNumber()
    {
        return number;
    }
    public String getName()
    {
        // The name itself is not stored; the bridge is asked for it on every call.
        return bridge.loadKDString();
    }

    public static AppealArrangeStatusEnum getEnumByVal(String number)
    {
        return APPEALARR_STATUS_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number)
    {
        return Arrays.stream(AppealArrangeStatusEnum.values()).filter(row->HRStringUtils.equals(number, row.getNumber()))
                .map(AppealArrangeStatusEnum::getName).findAny().orElse("");
    }


    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
