// Stand-in for the remote service hrpi/IHRPIPersonService: persons, their users and assignments from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads hrpi_person {name, number}, hrpi_employee {person}, hrpi_personuserrel {person, user} and
 * hrpi_empposorgrel {person, isprimary, depemp}.
 */
public class HRPIPersonService {

    private static final HRBaseServiceHelper PERSON = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");
    private static final HRBaseServiceHelper USER_REL = new HRBaseServiceHelper("hrpi_personuserrel");
    private static final HRBaseServiceHelper EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * The person's id, name and number; empty when there is no such person.
     */
    public Map<String, Object> getPersonInfo(Long personId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject person = PERSON.queryOne("id,name,number", personId);
        if (person != null) {
            info.put("id", person.getLong("id"));
            info.put("name", person.getString("name"));
            info.put("number", person.getString("number"));
        }
        return info;
    }

    /**
     * {success, data: {person}} for the user's person; success is false when the user has none.
     */
    public Map<String, Object> getPersonModelIdByUserId(Long userId) {
        DynamicObject rel = USER_REL.queryOne("id,person,user", new QFilter[]{new QFilter("user", "=", userId)});
        Map<String, Object> data = new HashMap<>();
        if (rel != null) {
            data.put("person", rel.getLong("person"));
        }
        return result(rel != null, data);
    }

    /**
     * {success, data: {requested id: {user, person[, employee]}}} for the ids under "person" and
     * "employee" that have a user.
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        HashMap<Long, Map<String, Long>> data = new HashMap<>();
        for (Map.Entry<String, List<Long>> entry : idMaps.entrySet()) {
            Map<Long, Long> personByRequested = new HashMap<>();
            if ("person".equals(entry.getKey())) {
                entry.getValue().forEach(id -> personByRequested.put(id, id));
            } else if ("employee".equals(entry.getKey())) {
                for (DynamicObject employee : EMPLOYEE.query("id,person", new QFilter[]{new QFilter("id", "in", entry.getValue())})) {
                    personByRequested.put(employee.getLong("id"), employee.getLong("person"));
                }
            }
            Map<Long, Long> userByPerson = new HashMap<>();
            for (DynamicObject rel : USER_REL.query("id,person,user", new QFilter[]{
                    new QFilter("person", "in", new ArrayList<>(personByRequested.values()))})) {
                userByPerson.putIfAbsent(rel.getLong("person"), rel.getLong("user"));
            }
            personByRequested.forEach((requestedId, personId) -> {
                Long userId = userByPerson.get(personId);
                if (userId != null) {
                    HashMap<String, Long> ids = new HashMap<>();
                    ids.put("user", userId);
                    ids.put("person", personId);
                    if ("employee".equals(entry.getKey())) {
                        ids.put("employee", requestedId);
                    }
                    data.put(requestedId, ids);
                }
            });
        }
        return result(true, data);
    }

    /**
     * The person's assignments as maps {id, isprimary "1"/"0", depemp_id}.
     */
    public List<Map<String, Object>> listEmpposorgrels(Long personId) {
        List<Map<String, Object>> rels = new ArrayList<>();
        for (DynamicObject rel : EMPPOSORGREL.query("id,person,isprimary,depemp", new QFilter[]{new QFilter("person", "=", personId)})) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", rel.getLong("id"));
            map.put("isprimary", rel.getBoolean("isprimary") ? "1" : "0");
            map.put("depemp_id", rel.getLong("depemp"));
            rels.add(map);
        }
        return rels;
    }

    private static Map<String, Object> result(boolean success, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("data", data);
        return result;
    }
}
