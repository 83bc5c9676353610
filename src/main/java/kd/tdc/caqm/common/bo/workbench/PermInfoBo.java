/*
 * Permission snapshot of the current user for one bill entity. It records whether the user has
 * function permission, the data-rule filters, and for administrative and business organizations
 * either an all-access flag or a set of organization ids. The entity name is fixed at
 * construction, and everything else is mutable. setParam fills all four organization fields in one
 * call. The Boolean setters instead map null to false.
 */
package kd.tdc.caqm.common.bo.workbench;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 工作台单据的当前用户权限信息
 */
public class PermInfoBo {

    /**
     * 实体标识
     */
    private final String entityName;

    /**
     * 是否有功能权限
     */
    private boolean functionPerm;

    /**
     * 数据规则条件
     */
    private List<QFilter> dataRuleFilters = new ArrayList<>();

    /**
     * 是否拥有全部行政组织权限
     */
    private boolean allAdminOrgPrem;

    /**
     * Starts as an empty set; setParam or setAdminOrgIds replaces it with the caller's set by
     * reference, null included.
     */
    private Set<Long> adminOrgIds = new HashSet<>();

    /**
     * 是否拥有全部业务组织权限
     */
    private boolean allBosOrgPrem;

    private Set<Long> bosOrgIds = new HashSet<>();

    /**
     * Only the entity name is fixed here; function permission and both all-organization flags
     * start false, while the filter list and both id sets start empty.
     */
    public PermInfoBo(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 一次设置组织权限
     */
    public void setParam(boolean allAdminOrgPrem, Set<Long> adminOrgIds, boolean allBosOrgPrem, Set<Long> bosOrgIds) {
        // Takes primitive flags, so unlike the single setters it can never receive null; both id
        // sets are stored by reference, not copied.
        this.allAdminOrgPrem = allAdminOrgPrem;
        this.adminOrgIds = adminOrgIds;
        this.allBosOrgPrem = allBosOrgPrem;
        this.bosOrgIds = bosOrgIds;
    }

    public String getEntityName() {
        return entityName;
    }

    public boolean isFunctionPerm() {
        return functionPerm;
    }

    public void setFunctionPerm(boolean functionPerm) {
        this.functionPerm = functionPerm;
    }

    public List<QFilter> getDataRuleFilters() {
        return dataRuleFilters;
    }

    public void setDataRuleFilters(List<QFilter> dataRuleFilters) {
        this.dataRuleFilters = dataRuleFilters;
    }

    public boolean isAllAdminOrgPrem() {
        return allAdminOrgPrem;
    }

    /**
     * null 视为无全部权限
     */
    public void setAllAdminOrgPrem(Boolean allAdminOrgPrem) {
        // Boolean.TRUE.equals maps null and FALSE alike to false, so only an explicit TRUE grants
        // all organizations.
        this.allAdminOrgPrem = Boolean.TRUE.equals(allAdminOrgPrem);
    }

    public Set<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    public void setAdminOrgIds(Set<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    public boolean isAllBosOrgPrem() {
        return allBosOrgPrem;
    }

    /**
     * null 视为无全部权限
     */
    public void setAllBosOrgPrem(Boolean allBosOrgPrem) {
        this.allBosOrgPrem = Boolean.TRUE.equals(allBosOrgPrem);
    }

    public Set<Long> getBosOrgIds() {
        return bosOrgIds;
    }

    public void setBosOrgIds(Set<Long> bosOrgIds) {
        this.bosOrgIds = bosOrgIds;
    }
}
