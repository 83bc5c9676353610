/*
 * Tests how the record service turns an apply bill and its resolution into a certification process
 * record. Each test builds an apply bill through apply, whose standard carries one requirement for
 * the seeded level with a chosen validity. It optionally saves a resolution, then calls generate,
 * and finally reads back the record, the apply bill and any older records. Dates are compared by
 * day only, because the expected value is taken from the clock just after generate ran.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Certification record generation: result, opinion, items, validity dates, older records.
 */
public class RecordApplicationServiceTest {

    private final RecordApplicationService service = ServiceFactory.getService(RecordApplicationService.class);
    /**
     * The person, employee and level are created afresh before each test, and every apply bill and
     * record refers to them.
     */
    private DynamicObject person;
    private DynamicObject employee;
    private DynamicObject level;

    @BeforeEach
    void setUp() {
        // Clearing the store keeps the record counts (three by employee, two in total) limited to
        // this test's rows.
        DataStore.clear();
        person = save("hrpi_person", "name", "P");
        employee = save("hrpi_employee", "person", person);
        level = save("caqm_qualirankschemeentry", "name", "Senior");
    }

    /** A standard whose requirement for the level has the given validity; returns an apply bill for it. */
    private DynamicObject apply(boolean unlimited, Integer duration, String unit) {
        HRBaseServiceHelper stands = new HRBaseServiceHelper("caqm_qualistandard");
        DynamicObject stand = stands.generateEmptyDynamicObject();
        stand.set("name", "Welder");
        // The requirement row ties the level to the validity: unlimited flag, duration and unit
        // code.
        DynamicObject require = stand.getDynamicObjectCollection("qualirequireentity").addNew();
        require.set("qualirankinfoid", level);
        require.set("islimitexdate", unlimited);
        require.set("expirydate", duration);
        require.set("expirydateunit", unit);
        stands.saveOne(stand);
        // A separate requirement entity keyed by the standard's id links the level to an assess
        // form.
        save("caqm_qualirequireentity", "boid", stand.getLong("id"), "qualirankinfoid", level, "assessform", save("caqm_assessform", "name", "F"));
        // The bill starts at cerstatus 20 and actvstatus 40, which generate later changes.
        return save("caqm_cerapplybill", "billno", "CA-1", "person", person, "employee", employee, "cerstand", stand, "cerlevel", level,
                "adminorghis", save("haos_adminorghr", "name", "Dept"), "createtime", new Date(), "cerstatus", "20", "actvstatus", "40");
    }

    private static DynamicObject record(long applyId) {
        return new HRBaseServiceHelper("tdcs_cerprocessrecord").queryOne("*",
                new QFilter[]{new QFilter("applyid", "=", applyId)});
    }

    /**
     * The current time moved by the given calendar field and amount, e.g. Calendar.YEAR, 2 is two
     * years from now.
     */
    private static Date expected(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static void assertDay(Date expected, Date actual) {
        // %tF formats as year-month-day, so only the calendar day is compared.
        assertEquals(String.format("%tF", expected), String.format("%tF", actual));
    }

    @Test
    void generateArchivesPassAndDisablesOlderRecordsOfTheStandard() {
        // Duration 2 with unit "12" must give a validity ending two years from now, as checked
        // below.
        DynamicObject apply = apply(false, 2, "12");
        long applyId = apply.getLong("id");
        long standId = apply.getLong("cerstand.id");
        DynamicObject reso = new HRBaseServiceHelper("caqm_cerresolution").generateEmptyDynamicObject();
        reso.set("cerapply", apply);
        reso.set("resoresult", "10");
        reso.set("opinion", "well done");
        DynamicObject item = reso.getDynamicObjectCollection("itemresoentry").addNew();
        item.set("resoitem", 501L);
        item.set("option", "A");
        new HRBaseServiceHelper("caqm_cerresolution").saveOne(reso);
        // An enabled older record of the same employee, person and standard, which a pass must
        // disable.
        long older = save("tdcs_cerprocessrecord", "employee", employee.getLong("id"), "person", person.getLong("id"),
                "cerstandid", standId, "cerlevelid", "1", "isenable", "1").getLong("id");
        // A record of another standard (5), which must stay enabled.
        long otherStand = save("tdcs_cerprocessrecord", "employee", employee.getLong("id"), "cerstandid", 5L, "isenable", "1").getLong("id");

        service.generate(applyId);

        DynamicObject rec = service.querypRecordByApplyId("*", applyId);
        assertEquals("10", rec.getString("cerresult"));
        assertEquals("well done", rec.getString("ceropinion"));
        assertEquals("1", rec.getString("isenable"));
        // The record stores the standard and level names as text.
        assertEquals("Welder/Senior", rec.getString("cerstandtxt") + "/" + rec.getString("cerleveltxt"));
        assertEquals(apply.getLong("adminorghis.id"), rec.getLong("departmentid"));
        assertEquals("A", rec.getDynamicObjectCollection("itemresoentry").get(0).getString("option"));
        assertDay(expected(Calendar.YEAR, 2), rec.getDate("disenabledate"));
        DynamicObject bill = new HRBaseServiceHelper("caqm_cerapplybill").queryOne(applyId);
        // Passing moves the apply bill to cerstatus 30 with result 10 and an empty actvstatus.
        assertEquals("30/10/", bill.getString("cerstatus") + "/" + bill.getString("cerresult") + "/" + bill.getString("actvstatus"));
        assertDay(expected(Calendar.YEAR, 2), bill.getDate("disenabledate"));
        assertEquals("0", new HRBaseServiceHelper("tdcs_cerprocessrecord").queryOne(older).getString("isenable"));
        assertEquals("1", new HRBaseServiceHelper("tdcs_cerprocessrecord").queryOne(otherStand).getString("isenable"));

        // Repeat submission is detected for the same person, standard and level, but not for
        // another level.
        assertTrue(service.checkCreApplyIsRepeatSubmit(person.getLong("id"), standId, level.getLong("id")));
        assertFalse(service.checkCreApplyIsRepeatSubmit(person.getLong("id"), standId, level.getLong("id") + 1));
        assertEquals(1, service.queryRecordByApplyIds("id", Arrays.asList(applyId)).length);
        // By employee there are three records (older, other standard, new); by person only two,
        // because the other-standard record has no person.
        assertEquals(3, service.queryRecordByEmpId("id", employee.getLong("id")).length);
        assertEquals(2, service.queryRecordByPersonId("id", person.getLong("id")).length);
    }

    @Test
    void validityByMonthsUnlimitedOrZero() {
        // Six with unit "11" gives six months; an unlimited flag or a zero duration both end on
        // 2199-12-31.
        long months = apply(false, 6, "11").getLong("id");
        long unlimited = apply(true, 3, "12").getLong("id");
        long zero = apply(false, 0, "12").getLong("id");
        for (long id : new long[]{months, unlimited, zero}) {
            service.generate(id);
        }
        assertDay(expected(Calendar.MONTH, 6), record(months).getDate("disenabledate"));
        assertEquals("2199-12-31", String.format("%tF", record(unlimited).getDate("disenabledate")));
        assertEquals("2199-12-31", String.format("%tF", record(zero).getDate("disenabledate")));
        // Even a zero duration is enabled from today.
        assertDay(new Date(), record(zero).getDate("enabledate"));
    }

    @Test
    void failResultKeepsOlderRecordsAndSetsNoDates() {
        DynamicObject apply = apply(false, 2, "12");
        // Resolution result 20 is the failing case here.
        save("caqm_cerresolution", "cerapply", apply, "resoresult", "20", "opinion", "not yet");
        long older = save("tdcs_cerprocessrecord", "employee", employee.getLong("id"),
                "cerstandid", apply.getLong("cerstand.id"), "isenable", "1").getLong("id");

        service.generate(apply.getLong("id"));

        DynamicObject rec = record(apply.getLong("id"));
        assertEquals("20", rec.getString("cerresult"));
        assertEquals("not yet", rec.getString("ceropinion"));
        // A failed result sets no end date and leaves older records enabled.
        assertNull(rec.getDate("disenabledate"));
        assertEquals("20", new HRBaseServiceHelper("caqm_cerapplybill").queryOne(apply.getLong("id")).getString("cerresult"));
        assertEquals("1", new HRBaseServiceHelper("tdcs_cerprocessrecord").queryOne(older).getString("isenable"));
        // A null apply id creates nothing, leaving only the older record and the new one.
        service.generate(null);
        assertEquals(2, new HRBaseServiceHelper("tdcs_cerprocessrecord").query("id", new QFilter[0]).length);
    }
}
