/*
 * Lists the labels that classify how a person's appeal is being handled: waiting for acceptance,
 * in appeal, passed, terminated and not passed, coded 10 to 50. Each constant carries a localized
 * name. A code can be turned back into a constant through a map or into display text by a scan of
 * the constants.
 */
package kd.tdc.caqm.bussiness.domain.appeal.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 查询主页————人员处理标签
 * AppealDealLabelEnum
 */
public enum AppealDealLabelEnum {
    /**
     * 待受理
     */
    WAIT_DEAL("10", new MultiLangEnumBridge("待受理", "AppealDealLabelEnum_0", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 申诉中
     */
    APPEAL_IN("20", new MultiLangEnumBridge("申诉中", "AppealDealLabelEnum_1", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 申诉通过
     */
    APPEAL_PASS("30", new MultiLangEnumBridge("申诉通过", "AppealDealLabelEnum_2", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 已终止
     */
    APPEAL_STOP("40", new MultiLangEnumBridge("已终止", "AppealDealLabelEnum_4", Constants.TDC_CAQM_BUSINESS)),
    /**
     * 申诉未通过
     */
    APPEAL_NOPASS("50", new MultiLangEnumBridge("申诉未通过", "AppealDealLabelEnum_3", Constants.TDC_CAQM_BUSINESS)),
    /**
     * Resource keys do not follow code order: code 40 uses key _4 and code 50 uses key _3. Any
     * change to codes or constant order must leave each key paired with its own text.
     */
    ;
    private final String number;
    private final MultiLangEnumBridge bridge;
    private static final Map<String, AppealDealLabelEnum> APPEALDEAL_ENUM_MAP;

    static {
        APPEALDEAL_ENUM_MAP = Maps.newHashMapWithExpectedSize(AppealDealLabelEnum.values().length);
        for (final AppealDealLabelEnum item : AppealDealLabelEnum.values()) {
            APPEALDEAL_ENUM_MAP.put(item.getNumber(), item);
        }
    }

    private AppealDealLabelEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public static AppealDealLabelEnum getEnumByVal(String number) {
        // Returns null for a code with no constant, so callers must check the result before using
        // it.
        return APPEALDEAL_ENUM_MAP.get(number);
    }

    public static String getEnumNameByVal(String number) {
        return Arrays.stream(AppealDealLabelEnum.values()).filter(row -> HRStringUtils.equals(number, row.getNumber()))
                .map(AppealDealLabelEnum::getName).findAny().orElse("");
    }

    private static class Constants {
        public static final String TDC_CAQM_BUSINESS = "tdc-caqm-business";
    }

}
