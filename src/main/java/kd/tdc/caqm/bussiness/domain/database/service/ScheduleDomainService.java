/*
 * Reads and updates caqm_cerplan plans through one static helper. Simple lookups go by id.
 * queryByBusOrgFilter combines fixed status, enable and org conditions with the permission filters
 * that PremQFilter derives from a PermInfoBo, and CommUtils.appendAllFilter joins them into one
 * query.
 */
package kd.tdc.caqm.bussiness.domain.database.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.database.enums.ScheduleStatusEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @description 证书数据库操作(计划)
 */
public class ScheduleDomainService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerplan");

    public DynamicObject queryById(String selectProperties, Object pk) {
        return HELPER.queryOne(selectProperties, pk);
    }

    public DynamicObject[] queryByIds(String selectProperties, List<Object> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * Passes the bills to the helper's update and returns whatever result array it produces.
     */
    public Object[] updateDates(DynamicObject[] bills) {
        return HELPER.update(bills);
    }

    /**
     * Returns only started plans (scdustatus "20") that are enabled and belong to one of bosOrgs,
     * further narrowed by the function filter and data-rule filters built from infoBo, and sorted
     * by orderBy.
     */
    public DynamicObject[] queryByBusOrgFilter(String selectProperties, String orderBy, Set<Long> bosOrgs, PermInfoBo infoBo) {

        QFilter statusFilter = new QFilter("scdustatus", "=", ScheduleStatusEnum.HAS_START.getCode());
        // Both "1" and "10" count as enabled here.
        QFilter enableFilter = new QFilter("enable", "in", Lists.newArrayList("1", "10"));
        QFilter baseDataFilter = new QFilter("org", "in", bosOrgs);

        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);

        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters,
                new QFilter[]{statusFilter, enableFilter, baseDataFilter, functionQFilter}), orderBy);
    }
}
