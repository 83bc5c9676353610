// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: permissions from the store.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Function permissions are perm_userperm records {user, entitynum, permitem}; org permissions are
 * perm_userorg records {user, viewtype, entitynum (blank: every entity), org, isall}.
 */
public class PermissionServiceHelper {

    /**
     * True when the user has the permission item on the entity.
     */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItem) {
        return new HRBaseServiceHelper("perm_userperm").query("id", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("entitynum", "=", entityNum), new QFilter("permitem", "=", permItem)}).length > 0;
    }

    /**
     * The user's orgs of the view type for the entity, and whether one of the rows grants all orgs.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItem, boolean includeSub) {
        return queryOrgs(userId, viewType, entityNum);
    }

    /**
     * Reads the perm_userorg rows of a user, view type and entity; also used by the hrcs stand-in.
     */
    public static HasPermOrgResult queryOrgs(long userId, String viewType, String entityNum) {
        DynamicObject[] rows = new HRBaseServiceHelper("perm_userorg").query("id,entitynum,org,isall",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("viewtype", "=", viewType)});
        boolean all = false;
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : rows) {
            String rowEntity = row.getString("entitynum").trim();
            if (!rowEntity.isEmpty() && !rowEntity.equals(entityNum)) {
                continue;
            }
            all |= row.getBoolean("isall");
            long orgId = row.getLong("org");
            if (orgId != 0 && !orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
        }
        return new HasPermOrgResult(all, orgIds);
    }
}
