// Stand-in for the remote service hrti/IHRTIService: capacity storage records from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads hrti_capacitystorage records.
 */
public class HRTIService {

    /**
     * The records whose fields equal the params (a collection value: is one of); the param
     * "select" names the fields to read (default "id").
     */
    public List<DynamicObject> queryCapacityStorage(Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        params.forEach((key, value) -> {
            if (!"select".equals(key)) {
                filters.add(new QFilter(key, value instanceof Collection ? "in" : "=", value));
            }
        });
        Object select = params.get("select");
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper("hrti_capacitystorage")
                .query(select == null ? "id" : select.toString(), filters.toArray(new QFilter[0]))));
    }
}
