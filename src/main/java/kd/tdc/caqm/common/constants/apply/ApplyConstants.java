/*
 * Holds one read-only set of apply-bill operation keys; unmodifiableSet makes add or remove throw,
 * and the private constructor blocks instances.
 */
package kd.tdc.caqm.common.constants.apply;

import java.util.Collections;
import java.util.Set;

import com.google.common.collect.Sets;

/**
 * 认证申请常量
 */
public class ApplyConstants {

    /**
     * 使计划申请数减少的申请单操作：删除、撤销提交、终止
     */
    public static final Set<String> reduceApplyNumOpKeySet = Collections.unmodifiableSet(
            Sets.newHashSet("delete", "unsubmit", "terminate"));

    private ApplyConstants() {
    }
}
