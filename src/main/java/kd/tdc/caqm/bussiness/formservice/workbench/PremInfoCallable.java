/*
 * Computes one entity's permission profile for the current user as a pool task. It fills and
 * returns the PermInfoBo it was given in stages, stopping early: function permission first, then a
 * data-rule filter, then administrative-org and business-org scopes. Where no ids apply it stores
 * the set {0L} rather than an empty set. The org lookups go through one static
 * PermissionFormService shared by all instances.
 */
package kd.tdc.caqm.bussiness.formservice.workbench;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.formservice.PermissionFormService;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.constants.workbench.PermConstants;

public class PremInfoCallable implements Callable<PermInfoBo> {
    private PermInfoBo permInfoBo;
    private static final PermissionFormService PERMISSION_SERVICE = ServiceFactory.getService(PermissionFormService.class);

    public PremInfoCallable(PermInfoBo permInfoBo) {
        this.permInfoBo = permInfoBo;
    }

    @Override
    public PermInfoBo call() throws Exception {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean permission = PermissionServiceHelper.checkPermission(currUserId, "caqm", permInfoBo.getEntityName(), "47150e89000000ac");
        permInfoBo.setFunctionPerm(permission);
        // Without function permission the data rule and org scopes are not queried; both flags are
        // false and both id sets are {0L}.
        if(!permission){
            //无功能权限  无需查询其他权限
            Set<Long> zeroIdSet = Sets.newHashSet(0L);
            permInfoBo.setParam(false,zeroIdSet,
                    false,zeroIdSet);
            return permInfoBo;
        }
        //判断数据规则权限（走数据规则方法获取）
        QFilter dataRuleFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", new Object[] { currUserId, "23I=2OCSI59N", permInfoBo.getEntityName(), "47150e89000000ac", null});
        // The filter returned by the remote call is wrapped as the only element of the list,
        // whatever value the call returned.
        permInfoBo.setDataRuleFilters(Lists.newArrayList(dataRuleFilter));

        // Entities listed as data-rule only skip the org queries and get both flags true with {0L}
        // id sets.
        if(PermConstants.ONLY_QUERY_DATA_RULE_ENTITY_NAMES.contains(permInfoBo.getEntityName())){
            Set<Long> zeroIdSet = Sets.newHashSet(0L);
            permInfoBo.setParam(true,zeroIdSet,
                    true,zeroIdSet);
            return permInfoBo;
        }

        Map<String, Object> adminOrgMap = PERMISSION_SERVICE.queryAdminOrg(permInfoBo.getEntityName());
        permInfoBo.setAllAdminOrgPrem((Boolean) adminOrgMap.get("isAllAdminOrgPrem"));
        List<Long> adminOrgIds = (List)adminOrgMap.get("adminOrgIds");
        // A null or empty id list becomes [0L], so the stored set is never empty, e.g. [] gives
        // {0}. Duplicate ids collapse when collected into the set.
        adminOrgIds = HRCollUtil.isNotEmpty(adminOrgIds) ? adminOrgIds : Lists.newArrayList(0L);
        Set<Long> adminOrgSet = adminOrgIds.stream().collect(Collectors.toSet());
        permInfoBo.setAdminOrgIds(adminOrgSet);

        Map<String, Object> bosOrgMap = PERMISSION_SERVICE.queryBosOrg(permInfoBo.getEntityName());
        permInfoBo.setAllBosOrgPrem((Boolean) bosOrgMap.get("isAllBosOrgPrem"));
        List<Long> bosOrgIds = (List)bosOrgMap.get("bosOrgIds");
        bosOrgIds = HRCollUtil.isNotEmpty(bosOrgIds) ? bosOrgIds : Lists.newArrayList(0L);
        Set<Long> bosOrgSet = bosOrgIds.stream().collect(Collectors.toSet());
        permInfoBo.setBosOrgIds(bosOrgSet);
        return permInfoBo;
    }
}
