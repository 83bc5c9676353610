// Stand-in for the platform class kd.tdc.tdcs.bussiness.application.external.ExternalService: users of persons or employees.
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * The tdcs gateway to other apps.
 */
public class ExternalService {

    /**
     * Per requested id (under "person" or "employee"), a HashMap with its "user"; ids without a user
     * are left out. Asks hrpi IHRPIPersonService.getUserIdByPersonInfo.
     */
    public Map<Long, Object> queryBosUserBy(Map<String, List<Long>> idMaps) {
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        return (Map<Long, Object>) result.get("data");
    }
}
