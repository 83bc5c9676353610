/*
 * Singleton gateway to administrative organisation data. It fetches structure information through
 * the haos batch query service and reads organisation detail rows from haos_adminorgdetail by
 * structure number.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class AdminOrgService {

    private static final AdminOrgService ADMIN_ORG_SERVICE = new AdminOrgService();

    public static AdminOrgService getInstance() {
        return ADMIN_ORG_SERVICE;
    }

    /**
     * Queries structure info as of the current moment, since a new Date is passed; the result map
     * is keyed by string.
     */
    public Map<String, Map<String, Object>> getAdminOrgStructInfoByIds(List<Long> adminOrgIds) {
        return (Map<String, Map<String,Object>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgStructQueryService",
                "adminOrgStructQuery", new Object[]{adminOrgIds, new Date(), true});
    }


    private static final HRBaseServiceHelper HAOS_ADMINORGDETAIL_HELPER = new HRBaseServiceHelper ("haos_adminorgdetail");

    /**
     * 根据structNumber获取行政组织信息
     */
    public DynamicObject[] getAdminOrgInfos(List<String> structNumbers) {
        final QFilter qFilter = new QFilter("structnumber", "in", structNumbers);

        // Keeps only rows marked as the current version, so each structure number yields its
        // current record rather than its history.
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");

        return HAOS_ADMINORGDETAIL_HELPER.query("id,name,boid,sourcevid,structnumber,iscurrentversion", new QFilter[]{qFilter,isCurFilter});
    }

}
