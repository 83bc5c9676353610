/*
 * Exercises the appeal deal service and the employee appeal service over appeal bills saved as
 * caqm_cerappealbill. The tests cover updating the activity status by bill number, the ordering
 * and filtering of queries by application, person and ids, and the deal lists narrowed by a
 * permission object. Each test starts from a cleared store holding one person, one certification
 * application and one org. The appeal helper creates bills against those three.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import static kd.tdc.caqm.bussiness.TestSeed.billNos;
import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * The appeal deal bill's stage update and the appeal / appeal-deal / employee-appeal queries.
 */
public class AppealDealApplicationServiceTest {

    private final AppealDealApplicationService deal = ServiceFactory.getService(AppealDealApplicationService.class);
    private final EmpAppealApplicationService emp = ServiceFactory.getService(EmpAppealApplicationService.class);

    private DynamicObject person;
    private DynamicObject apply;
    private DynamicObject org;

    @BeforeEach
    void reset() {
        clearStore(7L);
        person = save("hrpi_person", "name", "Ann");
        apply = save("caqm_cerapplybill", "billno", "CA-1", "person", person);
        org = save("bos_org", "name", "Org");
    }

    /**
     * Saves an appeal for the shared person and application with deal status "10" and a creation
     * time in epoch milliseconds, then returns its id. The distinct times let the ordering test
     * tell the bills apart.
     */
    private long appeal(String billNo, String appealStatus, String actvStatus, Object bosOrg, long created) {
        return save("caqm_cerappealbill", "billno", billNo, "person", person, "cerapply", apply, "org", bosOrg,
                "appealstatus", appealStatus, "actvstatus", actvStatus, "dealstatus", "10",
                "createtime", new Date(created)).getLong("id");
    }

    @Test
    void updateActvstatusByBillNoWritesTheAppealBill() {
        long id = appeal("AP-1", "20", "10", org, 1000L);
        // Switching the current user to 8 shows that the update stamps the modifier from the
        // request context rather than leaving creator 7.
        RequestContext.get().setCurrUserId(8L);

        deal.updateAppealDealBillActvstatusByBillNo("id,actvstatus,modifier,modifytime", "AP-1", "30");
        // An unknown bill number changes nothing: AP-1 still reads "30" afterwards, not "40".
        deal.updateAppealDealBillActvstatusByBillNo("id,actvstatus,modifier,modifytime", "AP-X", "40");

        DynamicObject stored = emp.queryOneById("id,actvstatus,modifier,modifytime,appealstatus", id);
        assertEquals("30", stored.getString("actvstatus"));
        assertEquals(8L, stored.getLong("modifier"));
        assertNotNull(stored.getDate("modifytime"));
        // Only the activity status is written; the appeal status keeps its seeded "20".
        assertEquals("20", stored.getString("appealstatus"));
        assertEquals("AP-1", deal.queryAppealById("id,billno", id).getString("billno"));
        // The deal service reads the same appeal bill by id, so the update is visible through both
        // services.
        assertEquals("30", deal.queryOneById("id,actvstatus", id).getString("actvstatus"));
    }

    @Test
    void employeeAppealQueries() {
        long older = appeal("AP-1", "30", "", org, 1000L);
        long newer = appeal("AP-2", "20", "20", org, 2000L);
        appeal("AP-3", "50", "", org, 3000L);
        DynamicObject otherApply = save("caqm_cerapplybill", "billno", "CA-2", "person", person);
        // AP-4 belongs to another person and another application, so none of the queries below may
        // return it, even though its status "20" would count as in process.
        save("caqm_cerappealbill", "billno", "AP-4", "person", save("hrpi_person", "name", "Bob"), "cerapply", otherApply, "appealstatus", "20");

        DynamicObject[] byApply = emp.queryAppealByApplybillId("id,billno,createtime", apply.getLong("id"));
        // Bills come back newest first: creation times 3000, 2000 and 1000 give AP-3, AP-2 and
        // AP-1.
        assertEquals(Arrays.asList("AP-3", "AP-2", "AP-1"), Arrays.asList(byApply[0].getString("billno"),
                byApply[1].getString("billno"), byApply[2].getString("billno")));
        // Only AP-2, with appeal status "20", counts as in process; the extra id 0 matches no
        // application.
        assertEquals(Collections.singleton("AP-2"), billNos(emp.queryInProcessAppealByApplyIds("id,billno",
                Arrays.asList(apply.getLong("id"), 0L))));
        // AP-3, with appeal status "50", is left out of the person query; AP-4 is excluded because
        // it belongs to Bob.
        assertEquals(new TreeSet<>(Arrays.asList("AP-1", "AP-2")), billNos(emp.queryAppealByPersonId("id,billno", person.getLong("id"))));
        assertEquals(new TreeSet<>(Arrays.asList("AP-1", "AP-2")), billNos(emp.queryAppealByIds("id,billno", Arrays.asList(older, newer))));
    }

    @Test
    void dealQueriesFollowStageStatusAndPermissions() {
        DynamicObject otherOrg = save("bos_org", "name", "Other");
        appeal("AP-1", "20", "30", org, 1000L);
        appeal("AP-2", "20", "20", otherOrg, 1000L);
        appeal("AP-3", "30", "40", org, 1000L);
        appeal("AP-4", "20", "", org, 1000L);
        PermInfoBo perm = new PermInfoBo("caqm_appealdealbill");
        perm.setFunctionPerm(true);
        // The org scope is the first org alone, so AP-2, saved under the other org, drops out of
        // both lists below.
        perm.setParam(true, new HashSet<Long>(), false, Collections.singleton(org.getLong("id")));

        // The process list keeps only AP-1 (appeal "20", activity "30"); AP-3 (appeal "30",
        // activity "40") and AP-4 (empty activity) are left out.
        assertEquals(Collections.singleton("AP-1"), billNos(deal.queryAppealDealByProcess("id,billno", perm)));
        // The permission list keeps every appeal in the granted org whatever its statuses, so AP-3
        // and AP-4 come back as well.
        assertEquals(new TreeSet<>(Arrays.asList("AP-1", "AP-3", "AP-4")), billNos(deal.queryByPermInfo("id,billno", perm)));
        perm.setFunctionPerm(false);
        // With the function permission withdrawn, the process list is empty although the org scope
        // is unchanged.
        assertEquals(0, deal.queryAppealDealByProcess("id,billno", perm).length);
    }
}
