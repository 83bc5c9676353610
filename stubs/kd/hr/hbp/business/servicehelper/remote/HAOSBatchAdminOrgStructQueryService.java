// Stand-in for the remote service haos/IHAOSBatchAdminOrgStructQueryService: current org structure rows from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the current haos_adminorgstruct records {adminorg, parentorg, level, iscurrentversion}.
 */
public class HAOSBatchAdminOrgStructQueryService {

    /**
     * Per org id (as text), its structure {adminorg_id, parentorg_id, level}.
     */
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIds, Date date, Boolean withSub) {
        Map<String, Map<String, Object>> structs = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorgstruct").query("id,adminorg,parentorg,level",
                new QFilter[]{new QFilter("adminorg", "in", orgIds), new QFilter("iscurrentversion", "=", "1")})) {
            Map<String, Object> struct = new HashMap<>();
            struct.put("adminorg_id", row.getLong("adminorg"));
            struct.put("parentorg_id", row.getLong("parentorg"));
            struct.put("level", row.getInt("level"));
            structs.put(String.valueOf(row.getLong("adminorg")), struct);
        }
        return structs;
    }
}
