// Stand-in for the remote service hrpi/IHRPIWorkRoleService: org main charges and direct superiors from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads hrpi_orgmaincharge {adminorg, person} and hrpi_directsuperior {depemp, person}.
 */
public class HRPIWorkRoleService {

    /**
     * The main charges of the orgs as maps {adminorg_id, person_id}.
     */
    public List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        List<Map<String, Object>> charges = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_orgmaincharge").query("id,adminorg,person",
                new QFilter[]{new QFilter("adminorg", "in", orgIds)})) {
            charges.add(role("adminorg_id", row.getLong("adminorg"), row.getLong("person")));
        }
        return charges;
    }

    /**
     * Per assignment id, its direct superiors as maps {depemp_id, person_id}.
     */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        Map<Long, List<Map<String, Object>>> superiors = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_directsuperior").query("id,depemp,person",
                new QFilter[]{new QFilter("depemp", "in", depempIds)})) {
            long depempId = row.getLong("depemp");
            superiors.computeIfAbsent(depempId, k -> new ArrayList<>()).add(role("depemp_id", depempId, row.getLong("person")));
        }
        return superiors;
    }

    private static Map<String, Object> role(String key, long id, long personId) {
        Map<String, Object> role = new HashMap<>();
        role.put(key, id);
        role.put("person_id", personId);
        return role;
    }
}
