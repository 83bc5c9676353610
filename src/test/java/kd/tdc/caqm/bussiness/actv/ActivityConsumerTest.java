/*
 * Drives ActivityConsumer end to end with one activity message per bill-type step. Each test seeds
 * bills, a wf_process record and, when needed, an hrcs_activityscheme. Process approvers become
 * the handlers. A submit process's variables in the form "number$$version" pair with the scheme of
 * that number and version, and the scheme supplies the SLA. deliver sends a message under id m1
 * and records the acker's outcome in acks. The tests then read back bill fields, activity tasks
 * and message logs in caqm_msgmaintain, and check the linked msg_message status through
 * assertMessage.
 */
package kd.tdc.caqm.bussiness.actv;

import static kd.tdc.caqm.bussiness.TestSeed.load;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.MessageService;
import kd.tdc.caqm.bussiness.application.service.QualApplicationService;
import kd.tdc.caqm.bussiness.formservice.BillTypeServiceFactory;

/**
 * Workflow activity messages delivered to the module's MQ consumer, one per bill type step.
 */
public class ActivityConsumerTest {

    /**
     * Gathers "ack <id>" or "deny <id>" strings from the acker in deliver; JUnit makes a new
     * instance per test method, so each test starts with an empty list.
     */
    private final List<String> acks = new ArrayList<>();
    /**
     * The bos_user saved in setUp, used both as the current user and as the process approver.
     */
    private long user;

    @BeforeEach
    void setUp() {
        // Clears the store first so records and message logs from earlier tests cannot affect
        // counts such as the caqm_examschedule message check.
        DataStore.clear();
        user = save("bos_user", "number", "u001", "name", "Handler").getLong("id");
        RequestContext.get().setCurrUserId(user);
    }

    @Test
    void qualReviewStartsWithHandlersChainAndSchemeSla() {
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1", "cerstatus", "20", "actvstatus", "10",
                "actvchain", "caqm_empselfassess", "sla", 0);
        // "Q01$$2" pairs with the Q01 scheme at version "2" saved next, which binds
        // caqm_qualexamine to SLA 48.
        process(apply, user, "Q01$$2");
        scheme("Q01", "2", "caqm_qualexamine", 48);
        deliver(apply, "caqm_qualexamine", 77L);
        DynamicObject bill = load("caqm_cerapplybill", apply.getLong("id"));
        // The new activity key is appended to the seeded chain with "->".
        assertEquals("caqm_empselfassess->caqm_qualexamine", bill.getString("actvchain"));
        // The apply was seeded with actvstatus "10", so this checks that the step moved it on.
        assertEquals("20", bill.getString("actvstatus"));
        assertEquals("10", bill.getString("qualstatus"));
        assertEquals(77L, bill.getLong("instanceid"));
        // 48 comes from the matched scheme; the apply was seeded with sla 0.
        assertEquals(48, bill.getInt("sla"));
        // Qualification handlers are taken from the process approvers, here the setUp user.
        assertEquals(user, bill.getDynamicObjectCollection("qualhandlers").get(0).getLong("fbasedataid"));
        assertMessage(apply.getLong("id"), "caqm_qualexamine", "caqm_qualexamine", "sent");
        // Exactly one outcome for message m1, and it is an ack.
        assertEquals("[ack m1]", acks.toString());
    }

    @Test
    void schemeEntryWithoutActivityKeepsTheMatchedSla() {
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-8", "cerstatus", "20", "actvchain", "caqm_empselfassess");
        process(apply, user, "Q02$$1");
        scheme("Q02", "1", "caqm_qualexamine", 48);
        HRBaseServiceHelper schemes = new HRBaseServiceHelper("hrcs_activityscheme");
        DynamicObject scheme = schemes.queryOne(null, new QFilter[]{new QFilter("number", "=", "Q02")});
        // Adds a second entry with seq 2 and no actinfo rows, which must neither break the match
        // nor reset the SLA found in the first entry.
        scheme.getDynamicObjectCollection("actschemeentry").addNew().set("seq", 2);
        schemes.saveOne(scheme);
        deliver(apply, "caqm_qualexamine", 85L);
        assertEquals(48, load("caqm_cerapplybill", apply.getLong("id")).getInt("sla"), "an entry with no activity info is skipped");
    }

    @Test
    void arrangementStartResetsTheOldArrangementAndRetractsItsBills() {
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-2", "cerstatus", "20", "actvstatus", "20",
                "actvchain", "caqm_empselfassess->caqm_qualexamine");
        // The old arrangement starts at examinestatus "40", billstatus "C" and sla 9, so the reset
        // below is visible.
        DynamicObject old = save("caqm_examschedule", "billno", "CA-2", "cerapply", apply, "examinestatus", "40",
                "billstatus", "C", "sla", 9);
        // An examine bill and a resolution bill that point at the old arrangement, each given a
        // template message, so their deletion and retraction can be checked.
        DynamicObject examine = save("caqm_cerexamine", "billno", "CA-2", "examschedule", old);
        DynamicObject reso = save("caqm_cerresolution", "billno", "CA-2", "examschedule", old);
        MessageService messages = ServiceFactory.getService(MessageService.class);
        messages.sendTemplateMessage(examine.getLong("id"), user, "caqm_cerexamine", "caqm_arrtoexamine");
        messages.sendTemplateMessage(reso.getLong("id"), user, "caqm_cerresolution", "caqm_cerresolution");
        // Null variables give an approval-only process, so no scheme is matched.
        process(apply, user, null);
        deliver(apply, "caqm_examschedule", 78L);

        DynamicObject arrange = load("caqm_examschedule", old.getLong("id"));
        // Reset: examinestatus goes from "40" to "10", billstatus from "C" to "A", and the new
        // instance id 78 replaces the old one.
        assertEquals("10", arrange.getString("examinestatus"));
        assertEquals("A", arrange.getString("billstatus"));
        assertEquals(78L, arrange.getLong("instanceid"));
        assertEquals(0, arrange.getInt("sla"), "no submit process: sla 0");
        // DataStore.find returning null shows both dependent bills were deleted, not just
        // unlinked.
        assertNull(DataStore.find(examine.getLong("id")));
        assertNull(DataStore.find(reso.getLong("id")));
        assertMessage(examine.getLong("id"), "caqm_cerexamine", "caqm_arrtoexamine", "retracted");
        assertMessage(reso.getLong("id"), "caqm_cerresolution", "caqm_cerresolution", "retracted");
        assertMessage(old.getLong("id"), "caqm_examschedule", "caqm_examschedule", "sent");
        DynamicObject bill = load("caqm_cerapplybill", apply.getLong("id"));
        // The arrangement step sets actvstatus "32", while the qualification step sets "20".
        assertEquals("32", bill.getString("actvstatus"));
        assertEquals("caqm_empselfassess->caqm_qualexamine->caqm_examschedule", bill.getString("actvchain"));

        // Sent back to the arrangement: the chain keeps one tail node and no second message goes out.
        deliver(apply, "caqm_examschedule", 78L);
        // The second delivery with the same key must not append another caqm_examschedule node to
        // the chain.
        assertEquals("caqm_empselfassess->caqm_qualexamine->caqm_examschedule",
                load("caqm_cerapplybill", apply.getLong("id")).getString("actvchain"));
        // Both deliveries together leave a single send log for caqm_examschedule.
        assertEquals(1, messages("caqm_examschedule").length);
    }

    @Test
    void arrangementStartCreatesAnArrangementForTheApply() {
        // No arrangement exists for this apply yet, so delivery must create one.
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-3", "cerstatus", "20", "actvchain", "caqm_qualexamine");
        process(apply, user, "A01$$1");
        scheme("A01", "1", "caqm_examschedule", 12);
        deliver(apply, "caqm_examschedule", 79L);
        DynamicObject[] arranges = new HRBaseServiceHelper("caqm_examschedule").query("id,billno,cerapply,sla,examinestatus,arrangehandlers",
                new QFilter[]{new QFilter("cerapply", "=", apply.getLong("id"))});
        assertEquals(1, arranges.length);
        // The created arrangement copies the apply's bill number, and its SLA of 12 comes from
        // scheme A01.
        assertEquals("CA-3", arranges[0].getString("billno"));
        assertEquals(12, arranges[0].getInt("sla"));
        assertEquals(user, arranges[0].getDynamicObjectCollection("arrangehandlers").get(0).getLong("fbasedataid"));
        assertMessage(arranges[0].getLong("id"), "caqm_examschedule", "caqm_examschedule", "sent");
    }

    @Test
    void selfAssessmentStartAddsRowsAssignsTheTaskAndNotifiesOrConsents() {
        // A standard with two rank entries at level L2: item 501 is self-assessed and item 502 is
        // not.
        DynamicObject level = save("caqm_ranklevel", "number", "L2");
        DynamicObject stand = save("caqm_qualistandard", "number", "S1");
        stand.getDynamicObjectCollection("qualicaprankentry").addNew();
        DynamicObject mine = stand.getDynamicObjectCollection("qualicaprankentry").get(0);
        mine.set("gradeid", level.getLong("id"));
        mine.set("isselfassess", true);
        mine.set("itemid", 501L);
        mine.set("itemgradeid", 601L);
        // Saved with isselfassess false, this row must not reach the apply's self-assessment
        // entry.
        DynamicObject other = stand.getDynamicObjectCollection("qualicaprankentry").addNew();
        other.set("gradeid", level.getLong("id"));
        other.set("isselfassess", false);
        other.set("itemid", 502L);
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(stand);
        // The person is linked to user u002 through hrpi_personuserrel; that user, not the
        // handler, should receive the task.
        DynamicObject person = save("hrpi_person", "number", "P1", "name", "Ann");
        DynamicObject empUser = save("bos_user", "number", "u002");
        save("hrpi_personuserrel", "person", person, "user", empUser);
        // An employee-made apply ("1") with an empty chain, which should become just
        // "caqm_empselfassess".
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-4", "cerstatus", "20", "person", person,
                "cerstand", stand, "cerlevel", level, "isempcer", "1", "actvchain", "");
        DynamicObject proc = process(apply, user, "E01$$1");
        scheme("E01", "1", "caqm_empselfassess", 24);
        deliver(apply, "caqm_empselfassess", 80L);

        DynamicObject bill = load("caqm_cerapplybill", apply.getLong("id"));
        assertEquals("10", bill.getString("actvstatus"));
        assertEquals("10", bill.getString("selfassstatus"));
        assertEquals("caqm_empselfassess", bill.getString("actvchain"));
        assertEquals(24, bill.getInt("sla"));
        // Only the self-assessed row, item 501, is copied into selfassentry.
        assertEquals(1, bill.getDynamicObjectCollection("selfassentry").size());
        assertEquals(501L, bill.getDynamicObjectCollection("selfassentry").get(0).getLong("abilityitem"));
        DynamicObject task = new HRBaseServiceHelper("hrcs_activitytask").queryOne("taskid,status,handlers",
                new QFilter[]{new QFilter("taskid", "=", 80L)});
        // The activity task is assigned to the employee's user, whose id is stored as a string.
        assertEquals("assigned", task.getString("status"));
        assertEquals(String.valueOf(empUser.getLong("id")), task.getString("handlers"));
        // The process participants are rewritten to that same user.
        assertEquals(String.valueOf(empUser.getLong("id")),
                new HRBaseServiceHelper("wf_process").queryOne("participants", proc.getLong("id")).getString("participants"));
        assertMessage(apply.getLong("id"), "caqm_empselfassess", "caqm_empself", "sent");

        // A manager-made apply (isempcer "2") consents the self-assessment instead of messaging.
        DynamicObject managed = save("caqm_cerapplybill", "billno", "CA-5", "cerstatus", "20", "person", person, "isempcer", "2");
        // An approval-only process; this case checks the consent path, not the scheme.
        process(managed, user, null);
        deliver(managed, "caqm_empselfassess", 81L);
        assertEquals("consented", new HRBaseServiceHelper("hrcs_activitytask").queryOne("status",
                new QFilter[]{new QFilter("taskid", "=", 81L)}).getString("status"));
        // Still one caqm_empselfassess log, so the managed apply sent no message.
        assertEquals(1, messages("caqm_empselfassess").length);
    }

    @Test
    void appealArrangementCopiesTheOriginalArrangement() {
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-6", "cerstatus", "30");
        DynamicObject group = save("tdcs_cergroup", "number", "G1");
        // The original arrangement carries a group, judgeseval, resocontent "20" and one examiner
        // row, which the appeal arrangement must copy.
        DynamicObject arrange = save("caqm_examschedule", "billno", "CA-6", "cerapply", apply, "cergroup", group,
                "judgeseval", true, "resocontent", "20", "examertxt", "Bob");
        DynamicObject examer = arrange.getDynamicObjectCollection("examerentity").addNew();
        examer.set("examername", "Bob");
        examer.set("cergroupviewid", "900");
        new HRBaseServiceHelper("caqm_examschedule").saveOne(arrange);
        // The appeal reaches the arrangement through the apply, and its actvstatus starts at "10".
        DynamicObject appeal = save("caqm_cerappealbill", "billno", "AP-1", "cerapply", apply, "actvstatus", "10");
        process(appeal, user, "P01$$3");
        scheme("P01", "3", "caqm_appealarrange", 6);
        deliver(appeal, "caqm_appealarrange", 82L);

        DynamicObject created = new HRBaseServiceHelper("caqm_appealarrange").queryOne(null,
                new QFilter[]{new QFilter("cerappeal", "=", appeal.getLong("id"))});
        assertEquals("AP-1", created.getString("billno"));
        assertEquals("10", created.getString("arrangestatus"));
        assertEquals("20", created.getString("resocontent"));
        // The arrangement's cergroup becomes appealgroup on the copy.
        assertEquals(group.getLong("id"), created.getLong("appealgroup.id"));
        assertEquals(6, created.getInt("sla"));
        assertEquals("Bob", created.getDynamicObjectCollection("examerentity").get(0).getString("examername"));
        assertEquals(user, created.getDynamicObjectCollection("arrangehandlers").get(0).getLong("fbasedataid"));
        // The appeal bill's actvstatus moves from "10" to "20".
        assertEquals("20", load("caqm_cerappealbill", appeal.getLong("id")).getString("actvstatus"));
        assertMessage(created.getLong("id"), "caqm_appealarrange", "caqm_appealarr", "sent");
    }

    @Test
    void noApproversDeniesAndUnknownKeyFails() {
        // No wf_process is saved for this apply, so each handler-based step finds no approvers.
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-7", "cerstatus", "20", "actvstatus", "10");
        // The three keys that assign handlers are each delivered once.
        for (String key : new String[]{"caqm_qualexamine", "caqm_examschedule", "caqm_appealarrange"}) {
            deliver(apply, key, 83L);
        }
        // All three deliveries are denied, none acked.
        assertEquals(3, Collections.frequency(acks, "deny m1"));
        // Denials leave the apply unchanged and create no arrangement of either kind.
        assertEquals("10", load("caqm_cerapplybill", apply.getLong("id")).getString("actvstatus"));
        assertEquals(0, new HRBaseServiceHelper("caqm_examschedule").query("id", new QFilter[0]).length);
        assertEquals(0, new HRBaseServiceHelper("caqm_appealarrange").query("id", new QFilter[0]).length);
        // Cleared so the next check sees only what the failing delivery adds.
        acks.clear();
        // An unknown bindBizKey throws with the key in its message and neither acks nor denies.
        RuntimeException error = assertThrows(RuntimeException.class, () -> deliver(apply, "caqm_nothing", 84L));
        assertTrue(error.getMessage().contains("caqm_nothing"), error.getMessage());
        assertTrue(acks.isEmpty());
        // instanceof passes only for a non-null result, so this checks that the factory resolves
        // the service.
        assertTrue(BillTypeServiceFactory.getService(QualApplicationService.class) instanceof QualApplicationService);
    }

    /**
     * Builds the activity message with a fixed activityId of 9001, the given instance id, the
     * bill's id and the activity key, always under message id m1.
     */
    private void deliver(DynamicObject bill, String bindBizKey, long instanceId) {
        JSONObject message = new JSONObject();
        message.put("activityId", 9001L);
        message.put("instanceId", instanceId);
        message.put("bizBillId", bill.getLong("id"));
        message.put("bindBizKey", bindBizKey);
        // An anonymous acker records the outcome in acks instead of talking to a broker.
        new ActivityConsumer().onMessage(message, "m1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                acks.add("ack " + messageId);
            }

            @Override
            public void deny(String messageId) {
                acks.add("deny " + messageId);
            }
        });
    }

    /**
     * Saves a wf_process keyed by the bill id as a string, with the approver id as a string;
     * non-null variables mark it as a submit process.
     */
    private static DynamicObject process(DynamicObject bill, long approver, String variables) {
        // No variables: an approval process only, no submit process to take a scheme from.
        return save("wf_process", "businesskey", String.valueOf(bill.getLong("id")), "category",
                variables == null ? "approve" : "submit", "approvers", String.valueOf(approver), "variables", variables);
    }

    /**
     * Saves a scheme with one entry holding one activity row, whose business object is a new
     * bos_entityobject numbered bizObj and whose SLA is the given value.
     */
    private static void scheme(String number, String version, String bizObj, int sla) {
        DynamicObject scheme = new HRBaseServiceHelper("hrcs_activityscheme").generateEmptyDynamicObject();
        scheme.set("number", number);
        scheme.set("version", version);
        // actinfo rows are nested inside actschemeentry rows, so the activity row is added under
        // the first entry.
        DynamicObject info = scheme.getDynamicObjectCollection("actschemeentry").addNew().getDynamicObjectCollection("actinfo").addNew();
        info.set("actbizobj", save("bos_entityobject", "number", bizObj));
        info.set("sla", sla);
        new HRBaseServiceHelper("hrcs_activityscheme").saveOne(scheme);
    }

    /**
     * Finds the log by bill id and entity, checks the template stored in its type, then reads the
     * linked msg_message status, "sent" or "retracted".
     */
    private static void assertMessage(long billId, String entity, String template, String status) {
        DynamicObject log = new HRBaseServiceHelper("caqm_msgmaintain").queryOne("msgid,type", new QFilter[]{
                new QFilter("billid", "=", billId), new QFilter("entityname", "=", entity)});
        assertEquals(template, log.getString("type"));
        assertEquals(status, new HRBaseServiceHelper("msg_message").queryOne("status", log.getLong("msgid")).getString("status"));
    }

    /**
     * Returns all logs for the entity across bills, so callers can count messages sent.
     */
    private static DynamicObject[] messages(String entity) {
        return new HRBaseServiceHelper("caqm_msgmaintain").query("id", new QFilter[]{new QFilter("entityname", "=", entity)});
    }
}
