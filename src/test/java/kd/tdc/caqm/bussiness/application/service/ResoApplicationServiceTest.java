/*
 * Tests the resolution service: triggering a resolution once examines are done, and finding the
 * resolver user. seed builds an apply bill with an arrangement, a resolution bill handled by the
 * resolver and one examine bill per result. trigerReso then sets the pass rate and status on the
 * resolution bill, assigns the workflow task and messages the resolver. The current user is set in
 * setUp because the service records it as the resolution's creator.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.load;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Resolution trigger and the resoer rule the resolution bill rests on.
 */
public class ResoApplicationServiceTest {

    private final ResoApplicationService service = ServiceFactory.getService(ResoApplicationService.class);
    private long operator;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        operator = save("bos_user", "name", "Op").getLong("id");
        RequestContext.get().setCurrUserId(operator);
    }

    /** Apply, arrangement, resolution bill to resoer and examine bills with the given results; returns the apply. */
    private DynamicObject seed(DynamicObject resoer, boolean judgesEval, String... results) {
        // The resolution's instanceid 88 is the task id under which the assigned task is looked up
        // later.
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1");
        save("caqm_examschedule", "cerapply", apply, "judgeseval", judgesEval);
        save("caqm_cerresolution", "cerapply", apply, "handler", resoer, "instanceid", 88L, "resostatus", "");
        for (String result : results) {
            save("caqm_cerexamine", "cerapply", apply, "examineresult", result);
        }
        return apply;
    }

    private DynamicObject[] examines(long applyId) {
        return ServiceFactory.getService(ExamineApplicationService.class).queryByApplyIds("id,examineresult", applyId);
    }

    @Test
    void trigerResoSetsPassRateAssignsTaskAndMessagesResoer() {
        DynamicObject resoer = save("bos_user", "name", "Reso");
        long applyId = seed(resoer, true, "10", "20", "10").getLong("id");

        service.trigerReso(examines(applyId), applyId);

        DynamicObject reso = service.queryByApplyIds("*", applyId);
        assertEquals("10", reso.getString("resostatus"));
        // Results 10, 20 and 10 give two passes out of three examines, i.e. 66.7% with examinenum
        // 3.
        assertEquals("66.7%", reso.getString("passrate"));
        assertEquals(3, reso.getInt("examinenum"));
        assertEquals(operator, reso.getLong("creator"));
        DynamicObject task = new HRBaseServiceHelper("hrcs_activitytask").queryOne("*", new QFilter[]{new QFilter("taskid", "=", 88L)});
        assertEquals("assigned", task.getString("status"));
        // The task handlers and the message recipients both hold the resolver's user id as a
        // string.
        assertEquals(String.valueOf(resoer.getLong("id")), task.getString("handlers"));
        DynamicObject msg = new HRBaseServiceHelper("msg_message").queryOne("*", new QFilter[]{new QFilter("bizdataid", "=", reso.getLong("id"))});
        assertEquals(String.valueOf(resoer.getLong("id")), msg.getString("userids"));
        assertEquals("caqm_reso", msg.getString("templatenumber"));
        assertEquals("caqm_cerresolution", msg.getString("entitynumber"));
    }

    @Test
    void passRateOnlyWithJudgesAndNothingWithoutResolutionBill() {
        DynamicObject resoer = save("bos_user", "name", "Reso");
        long noJudges = seed(resoer, false, "10").getLong("id");
        service.trigerReso(examines(noJudges), noJudges);
        DynamicObject plain = service.queryByApplyIds("*", noJudges);
        // Without judges' evaluation no pass rate or examine count is stored, but the status still
        // becomes 10.
        assertEquals("", plain.getString("passrate"));
        assertEquals(0, plain.getInt("examinenum"));
        assertEquals("10", plain.getString("resostatus"));

        // an apply without resolution bill: nothing happens
        long bare = save("caqm_cerapplybill", "billno", "CA-9").getLong("id");
        // An apply bill without a resolution bill sends nothing, so the only message is the one
        // from the previous trigger.
        service.trigerReso(new DynamicObject[0], bare);
        assertEquals(1, new HRBaseServiceHelper("msg_message").query("id", new QFilter[0]).length);
    }

    @Test
    void resoerFromEmployeeThenCommitteeMemberThenUser() {
        DynamicObject empUser = save("bos_user", "name", "EmpUser");
        DynamicObject memberUser = save("bos_user", "name", "MemberUser");
        DynamicObject plainUser = save("bos_user", "name", "Plain");
        DynamicObject person = save("hrpi_person", "name", "P");
        save("hrpi_personuserrel", "person", person, "user", empUser);
        DynamicObject employee = save("hrpi_employee", "person", person);
        DynamicObject noUserEmployee = save("hrpi_employee", "person", save("hrpi_person", "name", "Q"));
        DynamicObject member = save("tdcs_commorguser", "name", "M", "bosuser", memberUser);

        // The arrangement names a resolver in all three forms: an employee, a committee member and
        // a plain user.
        long arrId = save("caqm_examschedule", "empresoer", employee, "cttresoer", member, "bos_resoer", plainUser).getLong("id");
        // Each step sets one field, then expects a user. The employee wins while it maps to a user
        // through the person relation; next the committee member's bosuser; then the plain user;
        // and 0 once none is left.
        Object[][] steps = {{"bos_resoer", plainUser, empUser}, {"empresoer", noUserEmployee, memberUser},
                {"cttresoer", null, plainUser}, {"bos_resoer", null, null}};
        DynamicObject arr = null;
        for (Object[] step : steps) {
            arr = load("caqm_examschedule", arrId);
            arr.set((String) step[0], step[1]);
            new HRBaseServiceHelper("caqm_examschedule").saveOne(arr);
            // Reloading after save makes getUserId read the stored values.
            arr = load("caqm_examschedule", arrId);
            assertEquals(step[2] == null ? 0L : ((DynamicObject) step[2]).getLong("id"), service.getUserId(arr, "bos_resoer"));
        }
        // Generating for user id 0 yields null.
        assertNull(service.generateDy(0L, arr));
    }
}
