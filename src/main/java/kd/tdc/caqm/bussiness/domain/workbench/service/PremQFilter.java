/*
 * Turns a permission object into ORM query filters for administrative organization, business
 * organization, data rules and function access. When permission is partial, each of the first
 * three methods returns a restricting filter. When permission is full, they return an always-true
 * "1 = 1" filter, so callers can AND every result without branching. Function access instead gives
 * "1 = 1" when granted and "1 = 0" when not, so a denied user matches no rows.
 */
package kd.tdc.caqm.bussiness.domain.workbench.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * 权限查询工具
 */
public class PremQFilter {

    /**
     * 获取行政组织查询条件
     *
     * @param permInfoBo 权限信息
     * @return 行政组织查询条件
     */
    public static QFilter getAdminOrgQFilter(PermInfoBo permInfoBo, String mainString) {
        if (!permInfoBo.isAllAdminOrgPrem()) {
            // mainString names the field to filter; with ids [1, 2] this yields "mainString in (1,
            // 2)".
            return new QFilter(mainString, QCP.in, permInfoBo.getAdminOrgIds());
        }
        return new QFilter("1", QCP.equals, 1);
    }

    /**
     * 获取BosOrg查询条件
     *
     * @param permInfoBo 权限信息
     * @return BosOrg查询条件
     */
    public static QFilter getBosOrgQFilter(PermInfoBo permInfoBo, String mainString) {
        if (!permInfoBo.isAllBosOrgPrem()) {
            return new QFilter(mainString, QCP.in, permInfoBo.getBosOrgIds());
        }
        return new QFilter("1", QCP.equals, 1);
    }

    /**
     * 获取数据规则查询条件
     *
     * @param permInfoBo 权限信息
     * @return 数据规则查询条件
     */
    public static List<QFilter> getDataRuleQFilter(PermInfoBo permInfoBo) {
        if (HRCollUtil.isNotEmpty(permInfoBo.getDataRuleFilters())) {
            // The permission object's own list is returned, not a new one.
            return permInfoBo.getDataRuleFilters();
        }
        return Lists.newArrayList(new QFilter("1", QCP.equals, 1));
    }

    /**
     * 获取功能权限查询条件
     *
     * @param permInfoBo 权限信息
     * @return 功能权限查询条件
     */
    public static QFilter getFunctionQFilter(PermInfoBo permInfoBo) {
        if (permInfoBo.isFunctionPerm()) {
            return new QFilter("1", QCP.equals, 1);
        }
        return new QFilter("1", QCP.equals, 0);
    }
}
