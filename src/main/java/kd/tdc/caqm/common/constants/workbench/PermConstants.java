/*
 * Two read-only sets of entity names used by workbench permission queries. The first wraps a
 * LinkedHashSet, so iteration follows the listed order; the second is a plain hash set with no set
 * order. The second holds four of the six workbench entities, leaving caqm_cerapplybill and
 * caqm_appealdealbill as the only ones outside it.
 */
package kd.tdc.caqm.common.constants.workbench;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.google.common.collect.Sets;

/**
 * 工作台权限常量
 */
public class PermConstants {

    /**
     * 工作台查询权限的单据实体：认证申请、资格审查、考核安排、申诉受理、复核安排、认证计划
     */
    public static final Set<String> WORK_BENCH_ENTITY_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList("caqm_cerapplybill", "caqm_qualexamine", "caqm_examschedule", "caqm_appealdealbill",
                    "caqm_appealarrange", "caqm_cerplan")));

    /**
     * 只按功能权限和数据规则查询的实体（不取行政组织、业务组织权限）
     */
    public static final Set<String> ONLY_QUERY_DATA_RULE_ENTITY_NAMES = Collections.unmodifiableSet(
            Sets.newHashSet("caqm_qualexamine", "caqm_examschedule", "caqm_appealarrange", "caqm_cerplan"));

    private PermConstants() {
    }
}
