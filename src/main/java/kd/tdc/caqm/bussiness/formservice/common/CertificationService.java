/*
 * Finds which active members of a certification group can be matched to an existing platform user,
 * and returns their member entry ids. A member marked as an employee takes its employee id from
 * person, or from ctteeper's person when person is empty, and its user id is then resolved through
 * ExternalService. A non-employee member takes the user id stored on ctteeper. The collected user
 * ids are checked against BosService, and only entries whose user is found are returned.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.application.external.BosService;
import kd.tdc.caqm.common.bo.CertificationPersonBo;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public class CertificationService {

    /**
     * External service that resolves employee ids to platform user ids.
     */
    private static final ExternalService externalService = ServiceFactory.getService(ExternalService.class);

    private static final BosService BOS_SERVICE = kd.tdc.caqm.bussiness.application.ServiceFactory.getService(BosService.class);

    /**
     * Reads rows of tdcs_certmemberentry, filtered below by group id in boid.
     */
    private static final HRBaseServiceHelper CERTMEMBERENTRY_HELPER = new HRBaseServiceHelper("tdcs_certmemberentry");


    /**
     * Considers only entries whose boid is cerGroupId and whose userstatus is "1". Entries whose
     * isemp is neither "1" nor "0" are ignored. The result holds at most one entry id per user id,
     * in no defined order, and is empty when no user matches.
     */
    public static List<Long> queryExistsBosUserIdCertificationEitityId(Long cerGroupId) {
        QFilter idFilter = new QFilter("boid", "=", cerGroupId);
        QFilter userStatusFilter = new QFilter("userstatus", "=", "1");
        DynamicObject[] cerMemberEntrys = CERTMEMBERENTRY_HELPER.query("id,person,person.id,person.person,person.person.id,person.person.name,ctteeper,ctteeper.name,ctteeper.person.person,ctteeper.person.person.id,ctteeper.person.person.name,ctteeper.person.empnumber,ctteeper.isemp,source,isemp,ctteeper.bosuser",
                new QFilter[]{idFilter, userStatusFilter});
        List<CertificationPersonBo> lists = new ArrayList<>(cerMemberEntrys.length);
        for (DynamicObject cerMemberEntry : cerMemberEntrys) {
            CertificationPersonBo bo = new CertificationPersonBo();
            if ("1".equals(cerMemberEntry.getString("isemp"))) {
                bo.setCertificationEntityId(cerMemberEntry.getLong("id"));
                if (HRObjectUtils.isEmpty(cerMemberEntry.getDynamicObject("person"))){
                    bo.setEmployeeId(cerMemberEntry.getLong("ctteeper.person.id"));
                }else {
                    bo.setEmployeeId(cerMemberEntry.getLong("person.id"));
                }
                lists.add(bo);
            }
            if ("0".equals(cerMemberEntry.getString("isemp"))) {
                bo.setCertificationEntityId(cerMemberEntry.getLong("id"));
                // A non-employee member is kept only when ctteeper is not an employee and has a
                // non-zero user id.
                if (!cerMemberEntry.getBoolean("ctteeper.isemp")) {
                    Long bosUserId = cerMemberEntry.getLong("ctteeper.bosuser.id");
                    if (bosUserId!=null && bosUserId!=0){
                        bo.setBosUserId(cerMemberEntry.getLong("ctteeper.bosuser.id"));
                        lists.add(bo);
                    }
                }
            }
        }

        // Keyed by employee id so that the service reply can be matched back to its entry. When
        // two entries share an employee, the first is kept, so the later one never receives a user
        // id.
        Map<Long, CertificationPersonBo> certificationPersonBoMap = lists.stream().collect(Collectors.toMap(k -> k.getEmployeeId(),v -> v, (k1,k2)->k1));
        List<Long> employeeIds = lists.stream().map(CertificationPersonBo::getEmployeeId).filter(id -> id !=null && id != 0L).collect(Collectors.toList());
        Map<String, List<Long>> idMaps = new HashMap<>(1);
        idMaps.put("employee",employeeIds);
        // The request lists employee ids under "employee". Each reply entry is keyed by employee
        // id and holds a map whose "user" value is the user id.
        Map<Long, Object> bosUserMap = externalService.queryBosUserBy(idMaps);
        if (bosUserMap!=null && bosUserMap.size() >0){
            for (Map.Entry<Long, Object> entry : bosUserMap.entrySet()) {
                CertificationPersonBo certificationPersonBo = certificationPersonBoMap.get(entry.getKey());
                if (certificationPersonBo==null){
                    continue;
                }
                HashMap<String, Long> value = (HashMap<String, Long>) entry.getValue();
                certificationPersonBo.setBosUserId(value.get("user"));
            }
        }

        // Inverts the entries to user id → entry id, keeping the first entry when several share a
        // user. It then asks BosService which of those user ids exist.
        Map<Long, Long> entityAndBosUserMap = lists.stream().filter(bo -> bo.getBosUserId() != null && bo.getBosUserId() != 0L).collect(Collectors.toMap(k -> k.getBosUserId(), v -> v.getCertificationEntityId(),(k1, k2) -> k1));
        List<Long> resultList = new ArrayList<>(entityAndBosUserMap.size());
        DynamicObject[] existsBosUser = BOS_SERVICE.getPropertyByUserId("id", entityAndBosUserMap.keySet());
        Set<Long> bosUserIdSet = Arrays.stream(existsBosUser).map(d -> d.getLong("id")).collect(Collectors.toSet());
        // Only entry ids whose user id came back from BosService are returned.
        for (Map.Entry<Long, Long> entry : entityAndBosUserMap.entrySet()) {
            if (bosUserIdSet.contains(entry.getKey())){
                resultList.add(entry.getValue());
            }
        }

        return resultList;
    }
}
