// Stand-in for the remote service hrcs/IHRCSDataPermissionService: a user's data rule from the store.
package kd.hr.hbp.business.servicehelper.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data rules are hrcs_datarule records {user, entitynum, field, op, value (text)}.
 */
public class HRCSDataPermissionService {

    /**
     * The user's rules on the entity joined with AND, or null when there are none.
     */
    public QFilter getDataRule(Long userId, String appId, String entityNum, String permItem, Object extend) {
        QFilter rule = null;
        for (DynamicObject row : new HRBaseServiceHelper("hrcs_datarule").query("id,field,op,value",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("entitynum", "=", entityNum)})) {
            QFilter filter = new QFilter(row.getString("field"), row.getString("op"), row.getString("value"));
            rule = rule == null ? filter : rule.and(filter);
        }
        return rule;
    }
}
