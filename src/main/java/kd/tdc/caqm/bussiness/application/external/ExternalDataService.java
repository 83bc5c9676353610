/*
 * Thin query wrappers over tdcs_certmemberentry, tdcs_commorguser and bos_org. Each passes the
 * caller's field list and filters straight to a shared helper.
 */
package kd.tdc.caqm.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 获取外部调用信息
 */

public class ExternalDataService {

    private static final HRBaseServiceHelper CERTMEMBERENTRY_HELPER =
            new HRBaseServiceHelper("tdcs_certmemberentry");

    private static final HRBaseServiceHelper COMMORGUSER_HELPER =
            new HRBaseServiceHelper("tdcs_commorguser");

    private static final HRBaseServiceHelper BOS_ORG = new HRBaseServiceHelper("bos_org");

    /**
     * 查询认证成员分录信息
     */
    public DynamicObject[] queryCerMember(String selectProperties, QFilter[] filters) {
        return CERTMEMBERENTRY_HELPER.query(selectProperties, filters);
    }

    /**
     * 查询组织用户信息
     */
    public DynamicObject[] queryCtterMember(String selectProperties, QFilter[] filters) {
        return COMMORGUSER_HELPER.query(selectProperties, filters);
    }

    /**
     * 根据主键查询组织，主键为空或0时返回空对象
     */
    public static DynamicObject getBosOrg(Long bosOrgId, String fields) {
        // A null or 0 id returns an empty bos_org object from the helper, so no query runs for an
        // unset id.
        if (bosOrgId == null || bosOrgId == 0) {
            return BOS_ORG.generateEmptyDynamicObject();
        }

        return BOS_ORG.queryOne(fields, bosOrgId);
    }

    /**
     * Static counterpart of queryCtterMember, querying the same tdcs_commorguser helper for
     * callers without an instance.
     */
    public static DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return COMMORGUSER_HELPER.query(selectProperties, qFilters);
    }
}
