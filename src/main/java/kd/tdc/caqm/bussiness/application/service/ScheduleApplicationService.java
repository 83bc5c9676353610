/*
 * Passes plan queries and updates through to the schedule domain service and recalculates each
 * plan's apply count. updatePlanApplyNum loads the given plans, counts apply bills per plan and
 * its standards, writes either that count or a default, and saves each plan. defaultApplyNum picks
 * the default from an operation key.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.database.service.ScheduleDomainService;
import kd.tdc.caqm.bussiness.queryservice.cerapply.CerApplyQueryHelper;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.constants.apply.ApplyConstants;

public class ScheduleApplicationService {
    private static final ScheduleDomainService SCHEDULE_SERVICE = DomainServiceFactory.getService(ScheduleDomainService.class);

    private final ApplyApplicationService APPLY_SERVICE = ServiceFactory.getService(ApplyApplicationService.class);

    public DynamicObject queryById(String selectProperties, Object pk){
        return SCHEDULE_SERVICE.queryById(selectProperties, pk);
    }

    public DynamicObject[] queryByIds(String selectProperties, List<Object> ids){
        return SCHEDULE_SERVICE.queryByIds(selectProperties, ids);
    }

    public Object[] updateDates(DynamicObject[] bills){
        return SCHEDULE_SERVICE.updateDates(bills);
    }

    public DynamicObject[] queryByBusOrgFilter(String selectProperties, String orderBy, Set<Long> bosOrgs, PermInfoBo infoBo){
        return SCHEDULE_SERVICE.queryByBusOrgFilter(selectProperties, orderBy, bosOrgs, infoBo);
    }

    /**
     * 更新计划申请数量
     * @param planIds   - 计划id
     * @param defaultApplyNum - 默认申请数量
     * @return 结果
     */
    public Map<Long, Integer> updatePlanApplyNum(List<Object> planIds, Integer defaultApplyNum){
        if (HRCollUtil.isEmpty(planIds)){
            return new HashMap<>();
        }
        Map<Long, Integer> resultMap = new HashMap<>(planIds.size());
        // Ids with no matching plan are simply absent from the result.
        DynamicObject[] planObjs = queryByIds("fid,standentryentity.stand,applynumber", planIds);
        for (DynamicObject planObj : planObjs) {
            Long planId = planObj.getLong("id");
            DynamicObjectCollection standEntryEntity = planObj.getDynamicObjectCollection("standentryentity");
            // Plans without standard entries are skipped and are neither updated nor put in the
            // map.
            if (HRCollUtil.isEmpty(standEntryEntity)){
                continue;
            }
            List<Long> standIds = standEntryEntity.stream().map(d->d.getLong("stand.id")).collect(Collectors.toList());
            // Counts apply bills for this plan that use any of its standard ids.
            int applyBillNum = CerApplyQueryHelper.queryApplyByScheduleIdAndStandIds(planId, standIds);
            // Only plans with a positive count go into the returned map; plans given the default
            // are saved but left out.
            if (applyBillNum > 0){
                planObj.set("applynumber", applyBillNum);
                resultMap.put(planId,applyBillNum);
            }else{
                planObj.set("applynumber", defaultApplyNum);
            }
            // Each plan is saved on its own, right after its count is set.
            updateDates(new DynamicObject[]{planObj});
        }
        return resultMap;
    }

    public int defaultApplyNum(String operateKey){
        // Returns 0 for operation keys in the reduce set and 1 for any other key, including null.
        return    ApplyConstants.reduceApplyNumOpKeySet.contains(operateKey) ? 0 : 1;
    }
}
