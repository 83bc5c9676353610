/*
 * Maps each assessment-form review type code to its behaviour. Each type names the field in the
 * apply bill's self-assessment entry that stores that type's result, and it carries a multilingual
 * display name. A static map, filled once when the class loads, serves lookup by code. getName
 * asks the bridge for its text on each call.
 */
package kd.tdc.caqm.common.enums.assessform;

import java.util.Map;

import com.google.common.collect.Maps;

import kd.tdc.caqm.bussiness.utils.MultiLangEnumBridge;

/**
 * 评定表评定类型
 */
public enum AssessFormTypeEnum {
    // 10-档次（值为档次序号）、20-分数（值为分值）、30-星级（值为星级序号）
    GRADE("10", "ranknum", new MultiLangEnumBridge("档次", "AssessFormTypeEnum_0", Constants.TDC_CAQM_COMMON)),
    SCORE("20", "selfassresvalue", new MultiLangEnumBridge("分数", "AssessFormTypeEnum_1", Constants.TDC_CAQM_COMMON)),
    STAR("30", "ratingresult", new MultiLangEnumBridge("星级", "AssessFormTypeEnum_2", Constants.TDC_CAQM_COMMON));

    private final String reviewType;

    /**
     * 申请单自评分录（selfassentry）中保存该类型自评结果的字段
     */
    private final String selfField;

    private final MultiLangEnumBridge bridge;

    /**
     * Sized from values().length; enum constants are created before the other static fields, so
     * values() is already complete here.
     */
    private static final Map<String, AssessFormTypeEnum> REVIEW_TYPE_ENUM_MAP = Maps.newHashMapWithExpectedSize(values().length);

    static {
        // The three codes are distinct, so each constant gets its own key; a repeated code would
        // silently replace the earlier entry.
        for (AssessFormTypeEnum item : AssessFormTypeEnum.values()) {
            REVIEW_TYPE_ENUM_MAP.put(item.getReviewType(), item);
        }
    }

    AssessFormTypeEnum(String reviewType, String selfField, MultiLangEnumBridge bridge) {
        this.reviewType = reviewType;
        this.selfField = selfField;
        this.bridge = bridge;
    }

    public String getReviewType() {
        return reviewType;
    }

    public String getSelfField() {
        return selfField;
    }

    public String getName() {
        // Delegates to the bridge on every call; nothing is cached in the enum.
        return bridge.loadKDString();
    }

    /**
     * Returns null for any review type other than "10", "20" or "30".
     */
    public static AssessFormTypeEnum getEnumByReviewType(String reviewType) {
        // HashMap.get tolerates null, so a null review type also returns null.
        return REVIEW_TYPE_ENUM_MAP.get(reviewType);
    }

    /**
     * Holds the resource group shared by the three bridges; being in a nested class, it is usable
     * in the constant arguments above, which run before the enum's own static fields are set.
     */
    private static class Constants {
        public static final String TDC_CAQM_COMMON = "tdc-caqm-common";
    }
}
