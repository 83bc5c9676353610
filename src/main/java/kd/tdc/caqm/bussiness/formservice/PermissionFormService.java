/*
 * Works out which organizations the current user may see data for, for an entity in the caqm app,
 * as administrative organizations (queryAdminOrg) and business organizations (queryBosOrg). Both
 * first check the user against the same permission item id, then ask the permission services for
 * the orgs, and return a map with a global-permission flag and an id list. A list holding only 0
 * is used whenever there are no usable ids, so callers must read the flag to tell global access
 * from none. queryAdminOrg also widens each permitted admin org to all of its current and
 * historical versions through the workbench service.
 */
package kd.tdc.caqm.bussiness.formservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.workbench.WorkBenchService;

public class PermissionFormService {

    private static final WorkBenchService ADMIN_ORGHR_SERVICE = ServiceFactory.getService(WorkBenchService.class);

    /**
     * The app id is resolved once per instance, when the object is constructed.
     */
    private final String appId = AppMetadataCache.getAppInfo("caqm").getId();

    /**
     * Passed as the view type argument of getAllPermOrgs in queryBosOrg.
     */
    private static final String tdcViewType = "34";

    /**
     * 当前用户对能力认证模型具有数据查看权限的管理员组织权限
     *
     * @return 管理组织权限结果
     */
    public Map<String, Object> queryAdminOrg(String entityNum) {

        Map<String, Object> resultMap = new HashMap<>(2);

        // The flag starts false, and only a global-permission result turns it on.
        resultMap.put("isAllAdminOrgPrem", false);

        long currUserId = RequestContext.get().getCurrUserId();

        boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "caqm",
                entityNum, "47150e89000000ac");
        // Without the permission, this returns [0] with the flag false straight away and skips the
        // org lookups.
        if (!permission) {
            resultMap.put("adminOrgIds", Lists.newArrayList(0L));
            return resultMap;
        }

        // Asks the hrcs data permission service for the admin orgs the user holds for this entity
        // and permission item; the result is cast to AuthorizedOrgResult.
        AuthorizedOrgResult adminOrgResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgSet", new Object[]{currUserId, appId, entityNum, "47150e89000000ac", "adminorghis"});

        Map<Long, List<DynamicObject>> allAdminOrgMap = null;
        List<Long> hasCurrAndHisPermOrgIds = null;
        // With global permission, this returns the flag true and [0] without any lookup, so the id
        // list carries no meaning in that case.
        if (adminOrgResult.isHasAllOrgPerm()) {
            // 权限为：全局
            resultMap.put("isAllAdminOrgPrem", true);
            resultMap.put("adminOrgIds", Lists.newArrayList(0L));
            return resultMap;
        }

        // 先判断下用户是否具有：管理组织视图的权限
        if (HRCollUtil.isNotEmpty(adminOrgResult.getHasPermOrgs())) {
            // 1.查询出所有管理组织的【当前】【历史】版本，对应关系：
            allAdminOrgMap = ADMIN_ORGHR_SERVICE.queryPermAdminOrg(adminOrgResult.getHasPermOrgs());
            // allOrgPerm is passed as false, so only the versions of the permitted orgs are
            // gathered.
            hasCurrAndHisPermOrgIds = hasCurrAndHisPermOrgIds(allAdminOrgMap, adminOrgResult.getHasPermOrgs(), false);
        }

        // An empty or missing result becomes [0], the same value used for no permission.
        hasCurrAndHisPermOrgIds = HRCollUtil.isNotEmpty(hasCurrAndHisPermOrgIds) ? hasCurrAndHisPermOrgIds : Lists.newArrayList(0L);
        resultMap.put("adminOrgIds", hasCurrAndHisPermOrgIds);
        return resultMap;
    }

    /**
     * Flattens each org's version records into their ids. Only orgs listed in subCurrOrgIds are
     * looked up, in that order: [10, 20] with a map holding only 10 → records 101 and 102 gives
     * [101, 102], and 20 is skipped. When allOrgPerm is true, every list in the map is taken
     * instead. An empty map or no matches gives [0].
     */
    private List<Long> hasCurrAndHisPermOrgIds(Map<Long, List<DynamicObject>> allAdminOrgMap, List<Long> subCurrOrgIds, boolean allOrgPerm) {
        if (CollectionUtils.isEmpty(allAdminOrgMap)) {
            return Lists.newArrayList(0L);
        }
        // Sets initial capacity only, sized for about two versions per org.
        List<Long> currAndHisOrgIdList = new ArrayList<>(allAdminOrgMap.size() * 2);
        if (allOrgPerm) {
            // 有全局权限时:
            allAdminOrgMap.values().stream().forEach(v -> currAndHisOrgIdList.addAll(v.stream().map(d -> d.getLong("id")).collect(Collectors.toList())));
        } else {
            for (Long subCurrOrgId : subCurrOrgIds) {
                List<DynamicObject> dynamicObjects = allAdminOrgMap.get(subCurrOrgId);
                if (HRCollUtil.isNotEmpty(dynamicObjects)) {
                    currAndHisOrgIdList.addAll(dynamicObjects.stream().map(d -> d.getLong("id")).collect(Collectors.toList()));
                }
            }
        }
        return HRCollUtil.isNotEmpty(currAndHisOrgIdList) ? currAndHisOrgIdList : Lists.newArrayList(0L);
    }


    /**
     * 当前用户对能力认证模型具有数据查看权限的bos组织权限
     *
     * @return bos组织权限结果
     */
    public Map<String, Object> queryBosOrg(String entityNum) {

        Map<String, Object> resultMap = new HashMap<>(2);

        resultMap.put("isAllBosOrgPrem", false);

        long currUserId = RequestContext.get().getCurrUserId();

        boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "caqm",
                entityNum, "47150e89000000ac");
        if (!permission) {
            resultMap.put("bosOrgIds", Lists.newArrayList(0L));
            return resultMap;
        }

        HasPermOrgResult businessOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, tdcViewType, appId, entityNum, "47150e89000000ac", true);
        // Unlike queryAdminOrg, global permission sets the flag here but still returns the ids
        // from getHasPermOrgs.
        if (businessOrgResult.hasAllOrgPerm()) {
            // 权限为：全局
            resultMap.put("isAllBosOrgPrem", true);
        }
        List<Long> bizOrgIds = businessOrgResult.getHasPermOrgs();
        // An empty or null org list becomes [0].
        bizOrgIds = HRCollUtil.isNotEmpty(bizOrgIds) ? bizOrgIds : Lists.newArrayList(0L);
        resultMap.put("bosOrgIds", bizOrgIds);
        return resultMap;
    }
}
