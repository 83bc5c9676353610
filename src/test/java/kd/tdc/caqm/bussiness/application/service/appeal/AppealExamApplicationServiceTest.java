/*
 * Checks the appeal review service. Triggering an arrangement creates one review bill for each
 * examiner row that resolves to a user. The earlier examination items are copied only to the bill
 * of the examiner who rated the application. One template message is sent per review bill, and a
 * bill can be handed to another handler. seed builds the arrangement with five examiner rows, and
 * billOf finds a review bill by its handler's user id.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Review bills of an appeal arrangement, their messages and handing a bill over.
 */
public class AppealExamApplicationServiceTest {

    private final AppealExamApplicationService service = ServiceFactory.getService(AppealExamApplicationService.class);

    /**
     * User ids of the employee examiner, the committee member and the plain user; seed fills them
     * in and the assertions match review bills to them.
     */
    private long empUser;
    private long cmUser;
    private long plainUser;
    private DynamicObject arrange;

    @BeforeEach
    void reset() {
        clearStore(7L);
    }

    /** An arrangement with an employee examiner, a committee member, a plain user, an employee without a user and an empty row. */
    private void seed() {
        DynamicObject person = save("hrpi_person", "name", "Ann");
        DynamicObject examPerson = save("hrpi_person", "name", "Eve");
        DynamicObject employee = save("hrpi_employee", "person", examPerson);
        empUser = save("bos_user", "name", "Eve").getLong("id");
        // The person-user relation lets the employee examiner row resolve to empUser; Noah's
        // employee, added later, has no such relation.
        save("hrpi_personuserrel", "person", examPerson, "user", empUser);
        cmUser = save("bos_user", "name", "Carl").getLong("id");
        // The committee member row resolves to cmUser through its bosuser field.
        DynamicObject member = save("tdcs_commorguser", "bosuser", DataStore.find(cmUser));
        plainUser = save("bos_user", "name", "Paul").getLong("id");
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1", "person", person);
        DynamicObject appeal = save("caqm_cerappealbill", "billno", "AP-1", "person", person, "cerapply", apply);
        DynamicObject item = save("hbss_capacityitem", "name", "Item");
        // empUser's earlier examination of the application holds one rated item; the examination
        // by cmUser saved below has no item rows.
        DynamicObject exam = new HRBaseServiceHelper("caqm_cerexamine").generateEmptyDynamicObject();
        exam.set("cerapply", apply);
        exam.set("handler", DataStore.find(empUser));
        DynamicObject row = exam.getDynamicObjectCollection("examentry").addNew();
        row.set("examabilityitem", item);
        row.set("examratingresult", "B");
        row.set("goallevel", "3");
        new HRBaseServiceHelper("caqm_cerexamine").saveOne(exam);
        save("caqm_cerexamine", "cerapply", apply, "handler", DataStore.find(cmUser));

        DynamicObject arr = new HRBaseServiceHelper("caqm_appealarrange").generateEmptyDynamicObject();
        arr.set("billno", "AP-1");
        arr.set("person", person);
        arr.set("cerapply", apply);
        arr.set("cerappeal", appeal);
        arr.set("instanceid", 99L);
        DynamicObjectCollection examers = arr.getDynamicObjectCollection("examerentity");
        examers.addNew().set("examemployee", employee);
        examers.addNew().set("ctteeper", member);
        examers.addNew().set("entityexamerbosuser", DataStore.find(plainUser));
        examers.addNew().set("examemployee", save("hrpi_employee", "person", save("hrpi_person", "name", "Noah")));
        // A row holding only a name, with no employee, member or user, resolves to nobody.
        examers.addNew().set("examername", "nobody");
        new HRBaseServiceHelper("caqm_appealarrange").saveOne(arr);
        // Re-reading gives the examiner rows their stored ids, which each review bill's
        // examentryid is compared against.
        arrange = new HRBaseServiceHelper("caqm_appealarrange").queryOne(arr.getLong("id"));
    }

    /**
     * Scans the arrangement's review bills for the first whose handler has the given id, and fails
     * the test when none does.
     */
    private DynamicObject billOf(long handler) {
        for (DynamicObject bill : service.queryExamineByArrId("id,handler,appealexamstatus,billno,cerappeal,examentryid,appealexamentry", arrange.getLong("id"))) {
            if (bill.getLong("handler.id") == handler) {
                return bill;
            }
        }
        throw new AssertionError("no review bill for " + handler);
    }

    @Test
    void trigerCreatesReviewBillPerResolvedExaminer() {
        seed();
        service.triger(arrange, arrange.getDynamicObjectCollection("examerentity"));

        // Of the five rows, only three produce bills (the employee with a user, the committee
        // member and the plain user); Noah's row and the name-only row yield none.
        assertEquals(3, service.queryExamineByArrId("id", arrange.getLong("id")).length);
        DynamicObject empBill = billOf(empUser);
        assertEquals("10", empBill.getString("appealexamstatus"));
        assertEquals("AP-1", empBill.getString("billno"));
        assertEquals(arrange.getLong("cerappeal.id"), empBill.getLong("cerappeal.id"));
        // examentryid points back to the examiner row that produced the bill, here the first one.
        assertEquals(arrange.getDynamicObjectCollection("examerentity").get(0).getLong("id"), empBill.getLong("examentryid"));
        DynamicObjectCollection items = empBill.getDynamicObjectCollection("appealexamentry");
        assertEquals(1, items.size());
        // The copied item keeps the earlier rating "B" as its historical result, with the same
        // ability item.
        assertEquals("B", items.get(0).getString("hisratingresult"));
        assertEquals("Item", items.get(0).getString("examabilityitem.name"));
        // cmUser's earlier examination has no items and plainUser has no examination, so both
        // bills start without item rows.
        assertEquals(0, billOf(cmUser).getDynamicObjectCollection("appealexamentry").size());
        assertEquals(0, billOf(plainUser).getDynamicObjectCollection("appealexamentry").size());
    }

    @Test
    void sendTemplatemessageAndHandOver() {
        seed();
        service.triger(arrange, arrange.getDynamicObjectCollection("examerentity"));
        service.sendTemplatemessage("AP-1");

        DynamicObject[] sent = new HRBaseServiceHelper("msg_message").query("bizdataid,userids,templatenumber", new QFilter[0]);
        // One message per review bill, addressed to that bill's handler id written as a string.
        assertEquals(3, sent.length);
        for (DynamicObject msg : sent) {
            assertEquals("caqm_appealexam", msg.getString("templatenumber"));
            DynamicObject bill = service.queryOneById("id,handler", msg.getLong("bizdataid"));
            assertEquals(String.valueOf(bill.getLong("handler.id")), msg.getString("userids"));
        }

        long billId = billOf(empUser).getLong("id");
        // Handing the bill over changes its handler to plainUser and clears the copied item rows.
        service.updateExamineHandler(billId, plainUser);
        DynamicObject moved = service.queryOneById("id,handler,appealexamresult,appealexamentry", billId);
        assertEquals(plainUser, moved.getLong("handler.id"));
        assertTrue(moved.getDynamicObjectCollection("appealexamentry").isEmpty());
    }
}
