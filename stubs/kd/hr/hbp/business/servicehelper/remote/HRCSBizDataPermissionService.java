// Stand-in for the remote service hrcs/IHRCSBizDataPermissionService: a user's admin orgs from the store.
package kd.hr.hbp.business.servicehelper.remote;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * Admin-org permissions are perm_userorg records of view type "adminorg" (see
 * PermissionServiceHelper).
 */
public class HRCSBizDataPermissionService {

    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNum, String permItem,
            String propKey) {
        HasPermOrgResult orgs = PermissionServiceHelper.queryOrgs(userId, "adminorg", entityNum);
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }
}
