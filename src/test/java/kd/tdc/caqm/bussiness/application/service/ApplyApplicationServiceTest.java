/*
 * Tests ApplyApplicationService and ScheduleApplicationService on apply bills saved into a cleared
 * store, with a newly saved bos_user as current user in each test. The tests cover approval and
 * rejection status codes and the person's primary org and position copied onto the bill. They also
 * cover one result notice per bill whose person has a user, queries filtered by plan, standard,
 * status and permission, plan material and apply attachment entry rows returned as maps, and
 * recounting a plan's apply number from its standard entries.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.row;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.queryservice.cerapply.CerApplyQueryHelper;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * Apply bill jobs: audit outcome, result notices, plan apply count, apply queries.
 */
public class ApplyApplicationServiceTest {

    private final ApplyApplicationService service = ServiceFactory.getService(ApplyApplicationService.class);
    /**
     * Reads and saves caqm_cerapplybill rows directly, without the service, both to seed bills and
     * to check what the service stored.
     */
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("caqm_cerapplybill");

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // The current user is saved after the clear because the clear would remove that user row.
        RequestContext.get().setCurrUserId(save("bos_user", "name", "Op").getLong("id"));
    }

    /**
     * Builds a set of ids, so query results are compared without depending on row order.
     */
    private static Set<Long> ids(DynamicObject... bills) {
        return Arrays.stream(bills).map(b -> b.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void approveAndRejectSetStatusesAndPersonHistory() {
        DynamicObject person = save("hrpi_person", "name", "P");
        DynamicObject dept = save("haos_adminorghr", "name", "Dept");
        DynamicObject post = save("hbpm_positionhr", "name", "Post");
        // The non-primary assignment to Side makes the history checks fail if the service copied
        // any assignment other than the primary one.
        save("hrpi_empposorgrel", "person", person, "isprimary", "0", "adminorg", save("haos_adminorghr", "name", "Side"));
        save("hrpi_empposorgrel", "person", person, "isprimary", "1", "adminorg", dept, "position", post);
        // All three bills start in status 20. plain has activity status 40, resolved already has
        // resolution result 20, and rejected has result 10 and an overdue flag.
        long plain = save("caqm_cerapplybill", "person", person, "cerstatus", "20", "actvstatus", "40").getLong("id");
        long resolved = save("caqm_cerapplybill", "person", person, "cerstatus", "20", "cerresoluteresult", "20").getLong("id");
        long rejected = save("caqm_cerapplybill", "person", person, "cerstatus", "20", "cerresult", "10", "isoverdue", "1").getLong("id");

        // Approval with modifier 4711 leaves plain with audit result 10, status 30, an empty
        // activity status, and both result and resolution result at 10, and marks it for a result
        // notice. resolved keeps its resolution result, and its result becomes 20.
        service.setApplyApproveStatus(service.queryApplyById("id,person,cerresoluteresult", plain), 4711L);
        service.setApplyApproveStatus(service.queryApplyById("id,person,cerresoluteresult", resolved), 4711L);
        // Rejection sets audit result 20, status 40, an empty result and isoverdue 0. Only id and
        // person are selected, yet the primary org is still copied into adminorghis.
        service.setApplyDisapproveStatus(service.queryApplyById("id,person", rejected));

        DynamicObject a = applies.queryOne(plain);
        assertEquals("10/30//10/10", String.join("/", a.getString("cerauditresult"), a.getString("cerstatus"),
                a.getString("actvstatus"), a.getString("cerresult"), a.getString("cerresoluteresult")));
        assertEquals(4711L, a.getLong("modifier"));
        assertTrue(a.getBoolean("isresultnotice"));
        assertEquals(dept.getLong("id"), a.getLong("adminorghis.id"));
        assertEquals(post.getLong("id"), a.getLong("positionhis.id"));
        assertEquals("20", applies.queryOne(resolved).getString("cerresult"));
        DynamicObject r = applies.queryOne(rejected);
        assertEquals("20/40//0", String.join("/", r.getString("cerauditresult"), r.getString("cerstatus"),
                r.getString("cerresult"), r.getString("isoverdue")));
        assertEquals(dept.getLong("id"), r.getLong("adminorghis.id"));
    }

    @Test
    void resultNoticesOnePerBillWithUserByResult() {
        // NoUser has no user relation, so its bill gets no message, which leaves exactly two
        // messages.
        DynamicObject passed = person("Pass", true);
        DynamicObject failed = person("Fail", true);
        long pass = save("caqm_cerapplybill", "person", passed, "cerresult", "10").getLong("id");
        long fail = save("caqm_cerapplybill", "person", failed, "cerresult", "20").getLong("id");
        save("caqm_cerapplybill", "person", person("NoUser", false), "cerresult", "10");

        service.batchSendMessages(applies.query("id,person,cerresult", new QFilter[0]));

        // toMap fails on a duplicate key, so this line also checks that no bill got more than one
        // message.
        Map<Long, DynamicObject> sent = Arrays.stream(new HRBaseServiceHelper("msg_message").query("*", new QFilter[0]))
                .collect(Collectors.toMap(m -> m.getLong("bizdataid"), m -> m));
        assertEquals(2, sent.size());
        // A result of 10 selects the approve template and the caqm_cersucceedresult entity, and a
        // result of 20 selects the disapprove template and caqm_cerfailresult. Each link carries
        // the bill id as formPkId.
        assertEquals("caqm_result_approve/caqm_cersucceedresult", sent.get(pass).getString("templatenumber") + "/"
                + sent.get(pass).getString("entitynumber"));
        assertTrue(sent.get(pass).getString("contenturl").contains("formPkId=" + pass));
        assertEquals("caqm_result_disapprove/caqm_cerfailresult", sent.get(fail).getString("templatenumber") + "/"
                + sent.get(fail).getString("entitynumber"));
        assertEquals(userOf(failed), sent.get(fail).getString("userids"));
        assertEquals("认证结果通知", sent.get(fail).getString("tag"));
    }

    private static DynamicObject person(String name, boolean withUser) {
        DynamicObject person = save("hrpi_person", "name", name);
        if (withUser) {
            save("hrpi_personuserrel", "person", person, "user", save("bos_user", "name", name));
        }
        return person;
    }

    /**
     * The user reference is read as text and compared with the message's comma-joined receivers,
     * which match here because each bill has only one receiver.
     */
    private static String userOf(DynamicObject person) {
        return new HRBaseServiceHelper("hrpi_personuserrel").queryOne("user",
                new QFilter[]{new QFilter("person", "=", person.getLong("id"))}).getString("user");
    }

    @Test
    void queriesByPlanStandStatusAndPermission() {
        DynamicObject plan = save("caqm_cerplan", "name", "Plan");
        DynamicObject stand = save("caqm_qualistandard", "name", "S");
        DynamicObject person = save("hrpi_person", "name", "P");
        long org = 11L;
        long dept = 21L;
        // cerstatus, isempcer, adminorghis, actvstatus: in cert, done, ended, employee's own, other department
        Object[][] rows = {{"20", "", dept, "35"}, {"30", "", dept, "35"}, {"40", "", dept, ""}, {"20", "2", dept, "35"}, {"20", "", 99L, "35"}};
        // Bills b0 to b4 follow the rows table. All share one plan, standard, person and org 11,
        // and only b4 sits outside department 21.
        DynamicObject[] b = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            b[i] = save("caqm_cerapplybill", "cerplan", plan, "cerstand", stand, "person", person, "isplan", "1", "org", org,
                    "cerstatus", rows[i][0], "isempcer", rows[i][1], "adminorghis", rows[i][2], "actvstatus", rows[i][3]);
        }
        long planId = plan.getLong("id");

        PermInfoBo perm = new PermInfoBo("caqm_cerapplybill");
        perm.setFunctionPerm(true);
        perm.setParam(false, Collections.singleton(dept), false, Collections.singleton(org));
        // With permission on department 21 and org 11, the plan query returns b0, b1 and b2. b3 is
        // an employee's own application (isempcer 2) and b4 is in another department, so both are
        // left out.
        assertEquals(ids(b[0], b[1], b[2]), ids(service.queryApplyByScheduleList("id", Arrays.asList(planId), perm)));
        // queryByPermInfo keeps only b0, the department bill still in certification. Once the
        // function permission is off, it returns no rows at all.
        assertEquals(ids(b[0]), ids(service.queryByPermInfo("id", perm)));
        perm.setFunctionPerm(false);
        assertEquals(0, service.queryByPermInfo("id", perm).length);
        List<Long> standIds = Arrays.asList(stand.getLong("id"));
        // By plan and standard the result is b0, b1 and b4: the ended bill b2 and the self-applied
        // b3 are dropped, while b4 stays because no department is given.
        assertEquals(ids(b[0], b[1], b[4]), ids(service.queryApplyByScheduleIdAndStandIds("id", planId, standIds)));
        // Asking for status 30 or 40 in department 21 gives b1 and b2.
        assertEquals(ids(b[1], b[2]), ids(service.queryApplyByScheduleCerStatus("id", planId, Arrays.asList("30", "40"),
                Arrays.asList(dept))));
        // The person has bills for this standard, so the check is true. A standard id with no
        // bills gives false.
        assertTrue(service.checkCreApplyIsInWorkFlow(person.getLong("id"), stand.getLong("id")));
        assertFalse(service.checkCreApplyIsInWorkFlow(person.getLong("id"), stand.getLong("id") + 1));
    }

    @Test
    void materialAndAttachmentRows() {
        DynamicObject material = save("caqm_cermaterial", "name", "Diploma");
        long mid = material.getLong("id");
        HRBaseServiceHelper plans = new HRBaseServiceHelper("caqm_cerplan");
        DynamicObject plan = plans.generateEmptyDynamicObject();
        row(plan.getDynamicObjectCollection("entryentity"), "materialname", "Diploma", "materialid", material, "attachname", "tpl.docx",
                "ismustupload", true);
        plans.saveOne(plan);
        // The plan's entry row comes back under cermaterial, templatename, ismustupload and
        // materialid, the last holding the material's id.
        Map<String, Object> m = service.selectMaterialsData(plans.queryOne(plan.getLong("id"))).get(0);
        assertEquals("Diploma/tpl.docx/true/" + mid, m.get("cermaterial") + "/" + m.get("templatename") + "/" + m.get("ismustupload")
                + "/" + m.get("materialid"));

        DynamicObject apply = applies.generateEmptyDynamicObject();
        row(apply.getDynamicObjectCollection("entryentity"), "cermaterial", "Diploma", "materialid", material, "attachname", "mine.pdf",
                "submitmsg", "ok");
        applies.saveOne(apply);
        Map<String, Object> a = service.selectApplyAttachData(apply.getLong("id")).get(0);
        assertEquals("mine.pdf/ok/" + mid, a.get("attachname") + "/" + a.get("submitmsg") + "/" + a.get("materialid"));
        // An apply id with no saved bill gives an empty list.
        assertTrue(service.selectApplyAttachData(apply.getLong("id") + 999).isEmpty());
    }

    @Test
    void planApplyCountOfPlanStandsElseDefault() {
        ScheduleApplicationService schedules = ServiceFactory.getService(ScheduleApplicationService.class);
        HRBaseServiceHelper plans = new HRBaseServiceHelper("caqm_cerplan");
        DynamicObject s1 = save("caqm_qualistandard", "name", "S1");
        DynamicObject s2 = save("caqm_qualistandard", "name", "S2");
        DynamicObject[] plan = new DynamicObject[3];
        // All three plans start with apply number 7. Plan 0 lists s1 and s2, plan 1 lists s1, and
        // plan 2 lists no standard.
        for (int i = 0; i < 3; i++) {
            plan[i] = plans.generateEmptyDynamicObject();
            plan[i].set("applynumber", 7);
            for (DynamicObject stand : i == 0 ? new DynamicObject[]{s1, s2} : i == 1 ? new DynamicObject[]{s1} : new DynamicObject[0]) {
                plan[i].getDynamicObjectCollection("standentryentity").addNew().set("stand", stand);
            }
            plans.saveOne(plan[i]);
        }
        DynamicObject other = save("caqm_qualistandard", "name", "Other");
        // Of these five plan-0 bills, the expected count of 2 matches only the status-20 s1 bill
        // and the status-30 s2 bill. It excludes the status-40 bill, the self-applied bill
        // (isempcer 2) and the bill for a standard the plan does not list.
        for (Object[] a : new Object[][]{{s1, "20", ""}, {s2, "30", "1"}, {s1, "40", ""}, {s1, "20", "2"}, {other, "20", ""}}) {
            save("caqm_cerapplybill", "cerplan", plan[0], "cerstand", a[0], "cerstatus", a[1], "isempcer", a[2]);
        }
        save("caqm_cerapplybill", "cerplan", plan[1], "cerstand", s1, "cerstatus", "10");
        long[] planIds = Arrays.stream(plan).mapToLong(p -> p.getLong("id")).toArray();

        Map<Long, Integer> result = schedules.updatePlanApplyNum(Arrays.asList(planIds[0], planIds[1], planIds[2]),
                schedules.defaultApplyNum("delete"));

        // The returned map holds only plan 0 with 2, while the stored numbers become 2, 0 and 7.
        // Plan 1's only bill has status 10 and counts zero, and plan 2, with no standards, keeps
        // its 7.
        assertEquals(Collections.singletonMap(planIds[0], 2), result);
        assertEquals(Arrays.asList(2, 0, 7), Arrays.stream(planIds).mapToObj(id -> plans.queryOne(id).getInt("applynumber"))
                .collect(Collectors.toList()));
        // Counting by plan alone gives 3 of plan 0's five bills, which differs from the 2 stored
        // above.
        assertEquals(3, CerApplyQueryHelper.countApplyBySchedule(planIds[0]));
        assertEquals(0, schedules.defaultApplyNum("terminate"));
        // With the submit default, plan 1 is stored as 1, although its only bill counted zero
        // under the delete default.
        schedules.updatePlanApplyNum(Arrays.asList(planIds[1]), schedules.defaultApplyNum("submit"));
        assertEquals(1, plans.queryOne(planIds[1]).getInt("applynumber"));
    }
}
