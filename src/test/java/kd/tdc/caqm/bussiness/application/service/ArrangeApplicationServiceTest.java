/*
 * Tests the arrangement and examine application services against a DataStore that is emptied
 * before each test, seeding records through TestSeed and HRBaseServiceHelper and then reading back
 * what the services wrote. The helper methods build a user, a person linked to a user (optionally
 * wrapped in an employee), an apply bill whose standard has three capability rows, and an exam
 * schedule whose examiner rows pick a field by the examiner's entity type. setUp makes an operator
 * user the current request user, and the submit test expects that user as the arrangement's
 * handler.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.load;
import static kd.tdc.caqm.bussiness.TestSeed.row;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService;

/**
 * Arrangement and examine jobs: submit, examiner messages, person sync, examine bills,
 * judge info and examine rows.
 */
public class ArrangeApplicationServiceTest {

    /**
     * Both services come from ServiceFactory; tests call the arrangement service and check bills
     * through the examine service's queries.
     */
    private final ArrangeApplicationService service = ServiceFactory.getService(ArrangeApplicationService.class);
    private final ExamineApplicationService examineService = ServiceFactory.getService(ExamineApplicationService.class);
    /**
     * Id of the user set as current user in setUp, compared with the handler that submit writes.
     */
    private long operator;

    @BeforeEach
    void setUp() {
        // Unfiltered finds such as find("caqm_cerexamine") count every record, so they depend on
        // this clear to see only the current test's data.
        DataStore.clear();
        operator = user("Op").getLong("id");
        RequestContext.get().setCurrUserId(operator);
    }

    private static DynamicObject user(String name) {
        // The number is the lowercased name, so "Op" is stored with number "op".
        return save("bos_user", "name", name, "number", name.toLowerCase());
    }

    /** A person with a user; with employee, returns the hrpi_employee record, else the person. */
    private static DynamicObject person(String name, DynamicObject user, boolean employee) {
        // The number is the name plus "-no", e.g. "Emp-no".
        DynamicObject person = save("hrpi_person", "name", name, "number", name + "-no");
        // This relation row is the only stored link between person and user, which the employee
        // examiner and the judge-info fallback depend on.
        save("hrpi_personuserrel", "person", person, "user", user);
        return employee ? save("hrpi_employee", "person", person) : person;
    }

    /**
     * "*" loads every field; with no filters every record of the entity comes back.
     */
    private static DynamicObject[] find(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query("*", filters);
    }

    /** An apply whose standard asks the examiners to judge item 501 at its level (502: not by examiners, 503: other level). */
    private DynamicObject apply() {
        // The level's id becomes the gradeid of the first two standard rows.
        DynamicObject level = save("caqm_qualirankschemeentry", "name", "L1");
        DynamicObject stand = new HRBaseServiceHelper("caqm_qualistandard").generateEmptyDynamicObject();
        // Rows are (level, true, 501), (level, false, 502) and (7, true, 503); the submit test
        // expects only 501, the one row that both matches the apply's level and is
        // examiner-assessed.
        for (Object[] r : new Object[][]{{level.getLong("id"), true, 501L}, {level.getLong("id"), false, 502L}, {7L, true, 503L}}) {
            row(stand.getDynamicObjectCollection("qualicaprankentry"), "gradeid", r[0], "isexaminerassess", r[1], "itemid", r[2]);
        }
        // The standard is saved before the apply so the apply can reference it.
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(stand);
        // The submit test checks that actvstatus moves from "32" to "35" and isoverdue from "1" to
        // "0".
        return save("caqm_cerapplybill", "billno", "CA-1", "person", person("Applicant", user("App"), false),
                "cerstand", stand, "cerlevel", level, "cerstatus", "20", "actvstatus", "32", "isoverdue", "1");
    }

    /** Examiners: an hrpi_employee (examemployee), a tdcs_commorguser (ctteeper) or a bos_user. */
    private DynamicObject arrangement(DynamicObject apply, boolean judgesEval, DynamicObject... examiners) {
        // Person, standard, level and billno are copied from the apply so the schedule matches its
        // apply bill.
        DynamicObject arr = new HRBaseServiceHelper("caqm_examschedule").generateEmptyDynamicObject();
        for (String key : new String[]{"person", "cerstand", "cerlevel", "billno"}) {
            arr.set(key, apply.get(key));
        }
        arr.set("cerapply", apply);
        arr.set("createtime", new Date());
        // With judgesEval true the submit creates examine bills; the test with false expects none
        // and actvstatus "38".
        arr.set("judgeseval", judgesEval);
        arr.set("resocontent", "20");
        for (DynamicObject examiner : examiners) {
            // The entity name picks the row field: hrpi_employee goes to examemployee,
            // tdcs_commorguser to ctteeper, and anything else, such as bos_user, to
            // entityexamerbosuser.
            String entity = examiner.getDataEntityType().getName();
            arr.getDynamicObjectCollection("examerentity").addNew().set("hrpi_employee".equals(entity) ? "examemployee"
                    : "tdcs_commorguser".equals(entity) ? "ctteeper" : "entityexamerbosuser", examiner);
        }
        // Saved so the schedule gets an id; callers may change it and save again.
        new HRBaseServiceHelper("caqm_examschedule").saveOne(arr);
        return arr;
    }

    @Test
    void submitCreatesExamineBillsPerExaminerAndResolution() {
        DynamicObject apply = apply();
        DynamicObject u1 = user("E1");
        DynamicObject u2 = user("E2");
        DynamicObject u3 = user("E3");
        DynamicObject resoer = user("R");
        DynamicObject member = save("tdcs_commorguser", "name", "Member", "bosuser", u2);
        // One examiner of each kind: an employee whose person is linked to u1, a committee member
        // whose bosuser is u2, and the plain user u3; each must resolve to its user as handler.
        DynamicObject arr = arrangement(apply, true, person("Emp", u1, true), member, u3);
        // The resolver is set after the first save, so the schedule is saved again before it is
        // loaded.
        arr.set("bos_resoer", resoer);
        new HRBaseServiceHelper("caqm_examschedule").saveOne(arr);

        // the start operation passes the loaded arrangement and saves it afterwards
        DynamicObject loaded = load("caqm_examschedule", arr.getLong("id"));
        // Later asserts read examinestatus, billstatus and handler from this same loaded object,
        // so submit must set them on the passed object.
        service.cerArrangeSubmitDataDeal(new DynamicObject[]{loaded});

        DynamicObject[] examines = find("caqm_cerexamine", new QFilter("examschedule", "=", arr.getLong("id")));
        // Handler ids are sorted, and the expected list relies on ids growing in creation order of
        // u1, u2, u3.
        assertEquals(Arrays.asList(u1.getLong("id"), u2.getLong("id"), u3.getLong("id")),
                Arrays.stream(examines).map(b -> b.getLong("handler.id")).sorted().collect(Collectors.toList()));
        for (DynamicObject examine : examines) {
            assertEquals("10", examine.getString("examinestatus"));
            // One entry per bill: 502 drops out because it is not examiner-assessed, 503 because
            // its grade 7 is not the apply's level.
            assertEquals(1, examine.getDynamicObjectCollection("examentry").size());
            assertEquals(501L, examine.getDynamicObjectCollection("examentry").get(0).getLong("examabilityitem"));
        }
        // [0] expects exactly one resolution bill for the schedule.
        DynamicObject reso = find("caqm_cerresolution", new QFilter("examschedule", "=", arr.getLong("id")))[0];
        assertEquals(resoer.getLong("id"), reso.getLong("handler.id"));
        assertEquals(501L, reso.getDynamicObjectCollection("itemresoentry").get(0).getLong("resoitem"));
        DynamicObject storedApply = load("caqm_cerapplybill", apply.getLong("id"));
        assertEquals("35", storedApply.getString("actvstatus"));
        assertEquals("0", storedApply.getString("isoverdue"));
        assertEquals("20", loaded.getString("examinestatus"));
        assertEquals("C", loaded.getString("billstatus"));
        assertEquals(operator, loaded.getLong("handler"));
    }

    @Test
    void submitWithoutJudgesGoesToResolutionAndNoResoerGivesNoBill() {
        DynamicObject apply = apply();
        // No judges and no bos_resoer, so the sum of examine and resolution bill counts must be 0.
        DynamicObject arr = arrangement(apply, false, user("E1"));
        service.cerArrangeSubmitDataDeal(new DynamicObject[]{load("caqm_examschedule", arr.getLong("id"))});
        assertEquals(0, find("caqm_cerexamine").length + find("caqm_cerresolution").length);
        assertEquals("38", load("caqm_cerapplybill", apply.getLong("id")).getString("actvstatus"));
    }

    @Test
    void batchSendMessagesOnePerExaminersExamineBill() {
        DynamicObject u1 = user("E1");
        DynamicObject u2 = user("E2");
        DynamicObject arr = arrangement(apply(), true, u1, person("Emp", u2, true));
        // The second schedule sits on a bare apply "CA-2" and has no examine bills.
        DynamicObject other = arrangement(save("caqm_cerapplybill", "billno", "CA-2"), false, u1);
        long ex1 = save("caqm_cerexamine", "examschedule", arr.getLong("id"), "handler", u1).getLong("id");
        long ex2 = save("caqm_cerexamine", "examschedule", arr.getLong("id"), "handler", u2).getLong("id");

        // The returned list holds the apply ids of schedules that had no examine bills, here only
        // the second one.
        List<Long> noExam = service.batchSendMsgToExamer(Arrays.asList(arr.getLong("id"), other.getLong("id")));

        assertEquals(Arrays.asList(other.getLong("cerapply.id")), noExam);
        // toMap throws on a repeated bizdataid, so this also proves one message per examine bill.
        Map<Long, String> sent = Arrays.stream(find("msg_message")).collect(Collectors.toMap(m -> m.getLong("bizdataid"),
                m -> m.getString("userids") + "/" + m.getString("templatenumber")));
        assertEquals(2, sent.size());
        assertEquals(u1.getLong("id") + "/caqm_arrtoexamine", sent.get(ex1));
        assertEquals(u2.getLong("id") + "/caqm_arrtoexamine", sent.get(ex2));
        // Each sent message also leaves one caqm_msgmaintain row for caqm_cerexamine, two in all.
        assertEquals(2, find("caqm_msgmaintain", new QFilter("entityname", "=", "caqm_cerexamine")).length);
        service.resendArrangeMessage(ex1, u1.getLong("id"));
        // Resending adds a message instead of replacing it, so ex1 now has two.
        assertEquals(2, find("msg_message", new QFilter("bizdataid", "=", ex1)).length);
    }

    @Test
    void personChangeRewritesExaminerAndResoerTexts() {
        DynamicObject p1 = save("hrpi_person", "name", "Old");
        String[] entities = {"caqm_examschedule", "caqm_appealarrange"};
        for (String entity : entities) {
            DynamicObject bill = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
            // The second examiner row, "Bee"/"N2", must stay unchanged while p1's row is
            // rewritten.
            for (Object[] r : new Object[][]{{p1, "Old", "N1"}, {save("hrpi_person", "name", "Bee"), "Bee", "N2"}}) {
                DynamicObject row = bill.getDynamicObjectCollection("examerentity").addNew();
                row.set("examperson", r[0]);
                row.set("examername", r[1]);
                row.set("examernum", r[2]);
            }
            // The resolver employee wraps p1, so the resolver-name update applies to both bills.
            bill.set("empresoer", save("hrpi_employee", "person", p1));
            new HRBaseServiceHelper(entity).saveOne(bill);
        }
        Long pid = p1.getLong("id");
        // Both the arrangement and the appeal-arrangement services are called; the loop then
        // checks both entities.
        service.updateExamerNameByPersonId("Old", "New", pid);
        service.updateExamerNumByPersonId("N9", pid);
        service.updateResoerNameByPersonId("New", pid);
        AppealArrangeApplicationService appeal = ServiceFactory.getService(AppealArrangeApplicationService.class);
        appeal.updateExamerNameByPersonId("Old", "New", pid);
        appeal.updateExamerNumByPersonId("N9", pid);
        appeal.updateResoerNameByPersonId("New", pid);

        for (String entity : entities) {
            DynamicObject bill = find(entity)[0];
            // The examiner text joins the row names with ";" in row order, giving "New;Bee".
            assertEquals("New;Bee", bill.getString("examertxt"), entity);
            assertEquals("N9", bill.getDynamicObjectCollection("examerentity").get(0).getString("examernum"));
            assertEquals("N2", bill.getDynamicObjectCollection("examerentity").get(1).getString("examernum"));
            // The resolver text field is resoertxt on caqm_examschedule and resortxt on
            // caqm_appealarrange.
            assertEquals("New", bill.getString(entity.equals(entities[0]) ? "resoertxt" : "resortxt"), entity);
        }
    }

    @Test
    void examineHandlerChangeResultResetAndQueries() {
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1");
        long arrId = save("caqm_examschedule", "cerapply", apply).getLong("id");
        // Ten days back, so a refreshed createtime is clearly later.
        Date longAgo = new Date(System.currentTimeMillis() - 10 * 86_400_000L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("caqm_cerexamine");
        DynamicObject examine = helper.generateEmptyDynamicObject();
        for (Object[] kv : new Object[][]{{"billno", "CA-1"}, {"cerapply", apply}, {"examschedule", arrId}, {"handler", user("Old")},
                {"createtime", longAgo}, {"dealduration", 4}, {"examineresult", "10"}, {"examineopinion", "good"}}) {
            examine.set((String) kv[0], kv[1]);
        }
        examine.getDynamicObjectCollection("examentry").addNew().set("examabilityitem", 501L);
        helper.saveOne(examine);
        long id = examine.getLong("id");
        DynamicObject newUser = user("New");

        // Changing the handler also sets cergroupentry to 4242, resets dealduration to 0,
        // refreshes createtime and empties examentry, while the opinion stays.
        examineService.updateExamineHandler(id, newUser.getLong("id"), 4242L);
        DynamicObject changed = examineService.queryOneById("*", id);
        assertEquals("New/4242/0", changed.getString("handler.name") + "/" + changed.getLong("cergroupentry") + "/"
                + changed.getInt("dealduration"));
        assertTrue(changed.getDate("createtime").after(longAgo));
        assertTrue(changed.getDynamicObjectCollection("examentry").isEmpty());
        assertEquals("good", changed.getString("examineopinion"));
        // Resetting clears result and opinion and leaves the handler untouched.
        examineService.updateExamResultOpinion(id);
        DynamicObject reset = examineService.queryOneById("*", id);
        // Both values concatenate to "", so both must be empty.
        assertEquals("", reset.getString("examineresult") + reset.getString("examineopinion"));
        assertEquals("New", reset.getString("handler.name"));

        // A second apply with its own examine shows that the per-apply queries filter by apply id.
        DynamicObject other = save("caqm_cerapplybill", "billno", "CA-2");
        save("caqm_cerexamine", "billno", "CA-2", "cerapply", other);
        assertEquals(1, examineService.queryByApplyIds("id", apply.getLong("id")).length);
        assertEquals(1, examineService.queryOriginalArrayForApply("id", apply.getLong("id")).length);
        // The list variant covers both applies and finds both bills.
        assertEquals(2, examineService.queryDataByApplyIds("id", Arrays.asList(apply.getLong("id"), other.getLong("id"))).length);
        assertEquals(id, examineService.queryExamineEntryInfo("id", arrId)[0].getLong("id"));
        assertEquals(id, examineService.querySlaByBillno("id", Arrays.asList("CA-1"))[0].getLong("id"));
    }

    @Test
    void judgeInfoFromCommitteeMemberElsePersonAndExamineRows() {
        DynamicObject apply = apply();
        DynamicObject memberUser = user("MU");
        DynamicObject plainUser = user("PU");
        // Links "Plain Person" to plainUser; without a cert group the user's own name is still
        // expected.
        person("Plain Person", plainUser, false);
        DynamicObject member = save("tdcs_commorguser", "name", "Member", "number", "m1", "bosuser", memberUser);
        DynamicObject arr = arrangement(apply, true, member, plainUser);
        DynamicObject group = save("tdcs_certgroup", "number", "G1");
        Long applyId = apply.getLong("id");

        // no cert group on the arrangement: the user's own name
        assertEquals("PU", service.getJudgeInfo(applyId, plainUser, "CM").get("name"));
        // With a cert group on the schedule, the name comes from the committee member for its
        // bosuser, else from the person linked to the user.
        arr.set("cergroup", group);
        new HRBaseServiceHelper("caqm_examschedule").saveOne(arr);
        Map<String, String> fromMember = service.getJudgeInfo(applyId, memberUser, "CM");
        assertEquals("Member", fromMember.get("name"));
        assertEquals("m1", fromMember.get("number"));
        assertEquals("Plain Person", service.getJudgeInfo(applyId, plainUser, "CM").get("name"));
        // A null user gives an empty name rather than failing.
        assertEquals("", service.getJudgeInfo(applyId, null, "CM").get("name"));

        // 36 hours ago; the open bill's handlingtime is expected as 2, so 1.5 days comes out as 2.
        Date longAgo = new Date(System.currentTimeMillis() - 36 * 3600_000L);
        save("caqm_cerexamine", "cerapply", apply, "handler", memberUser, "examinestatus", "10", "billstatus", "A",
                "examineresult", "10", "createtime", longAgo);
        // The finished bill has dealduration 5, which is expected as its handlingtime.
        save("caqm_cerexamine", "cerapply", apply, "handler", plainUser, "examinestatus", "20", "billstatus", "C",
                "examineresult", "20", "examineopinion", "weak", "dealduration", 5, "createtime", longAgo);
        DynamicObject[] examines = examineService.queryByApplyIds("*", applyId);
        // Rows follow the order of examines; the open bill's stored result "10" is expected as "".
        List<Map<String, Object>> rows = service.setExamineEntry(examines, group);
        assertEquals("Member", rows.get(0).get("judgename"));
        assertEquals(2L, rows.get(0).get("handlingtime"));
        assertEquals("", rows.get(0).get("examineresult"));
        assertEquals(group.getLong("id"), rows.get(0).get("incergroup"));
        assertEquals("Plain Person", rows.get(1).get("judgename"));
        assertEquals(5, rows.get(1).get("handlingtime"));
        assertEquals("20weak", rows.get(1).get("examineresult") + "" + rows.get(1).get("examineopinion"));
        // Without a group the judge name falls back to the user name "PU" and incergroup is "".
        List<Map<String, Object>> noGroup = service.setExamineEntry(examines, null);
        assertEquals("PU", noGroup.get(1).get("judgename"));
        assertEquals("", noGroup.get(1).get("incergroup"));
    }
}
