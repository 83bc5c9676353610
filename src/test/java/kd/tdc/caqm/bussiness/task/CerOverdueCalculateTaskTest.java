/*
 * Runs CerOverdueCalculateTask against apply bills in cerstatus 20 and stage records linked to
 * them by billno, then reads isoverdue per bill. Time is simulated by back-dating modifytime with
 * ago(hours), and the sla is compared against that age in hours. For activity statuses 10 and 20
 * the bill's own sla and time decide. For 32 the arrangement's sla and time decide. For 35 and 38
 * the arrangement's sla applies to the time of the evaluation or resolution record.
 */
package kd.tdc.caqm.bussiness.task;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The scheduled overdue run over in-certification apply bills and their stage records.
 */
public class CerOverdueCalculateTaskTest {

    /**
     * Milliseconds in one hour.
     */
    private static final long HOUR = 3600_000L;

    @BeforeEach
    void setUp() {
        clearStore(1L);
    }

    @Test
    void flagsEachStagePastItsSlaAndLeavesTheOthers() {
        for (String late : new String[]{"L", "W"}) {
            // L records are 30 hours old and W records 1 hour old, against a 24-hour sla: 30 > 24
            // is flagged, 1 < 24 is not.
            long age = "L".equals(late) ? 30 : 1;
            apply("S10" + late, "10", 24, ago(age));
            apply("S20" + late, "20", 24, ago(age));
            // For 32 the bill itself has sla 0, so any flag has to come from the arrangement stage
            // saved next.
            apply("S32" + late, "32", 0, ago(100));
            stage("caqm_examschedule", "S32" + late, 24, ago(age));
            for (String status : new String[]{"35", "38"}) {
                apply("S" + status + late, status, 0, ago(100));
                // The arrangement is fresh and holds the 24-hour sla, while the evaluation or
                // resolution record has sla 0 and carries the age; the flag therefore pairs the
                // arrangement's sla with the later stage's time.
                stage("caqm_examschedule", "S" + status + late, 24, ago(0));
                stage("35".equals(status) ? "caqm_cerexamine" : "caqm_cerresolution", "S" + status + late, 0, ago(age));
            }
        }
        run();
        for (String status : new String[]{"10", "20", "32", "35", "38"}) {
            assertEquals("1", overdue("S" + status + "L"), status + " past sla");
            assertEquals("0", overdue("S" + status + "W"), status + " within sla");
        }
    }

    @Test
    void slaHoursSourcesAndSkippedStatuses() {
        // sla 0 is not flagged, though the bill is 1000 hours old.
        apply("ZERO", "10", 0, ago(1000));
        // Activity statuses 40, 30 and 99 are outside the checked stages and stay 0 despite a
        // 1-hour sla.
        apply("AUDIT", "40", 1, ago(1000));
        apply("CER", "30", 1, ago(1000));
        apply("ODD", "99", 1, ago(1000));
        DynamicObject done = apply("DONE", "10", 1, ago(1000));
        // Changing cerstatus from 20 to 30 takes the bill out of the run.
        done.set("cerstatus", "30");
        new HRBaseServiceHelper("caqm_cerapplybill").saveOne(done);
        // The arrangement stage counts the arrangement's own sla, not the apply's.
        apply("ARR1", "32", 100, ago(1000));
        stage("caqm_examschedule", "ARR1", 1, ago(2));
        apply("ARR2", "32", 1, ago(1000));
        stage("caqm_examschedule", "ARR2", 0, ago(1000));
        // Evaluation without an arrangement has no sla.
        apply("EVAL", "35", 1, ago(1000));
        stage("caqm_cerexamine", "EVAL", 1, ago(1000));
        run();
        for (String billNo : new String[]{"ZERO", "AUDIT", "CER", "ODD", "DONE", "ARR2", "EVAL"}) {
            assertEquals("0", overdue(billNo), billNo);
        }
        assertEquals("1", overdue("ARR1"));
    }

    @Test
    void stageRecordsWithoutModifyTimeAreSkipped() {
        apply("EXAM", "35", 0, ago(1000));
        stage("caqm_examschedule", "EXAM", 1, ago(1000));
        // The evaluation stage is saved without modifytime; EXAM stays 0, and the run still goes
        // on to flag LATE.
        stage("caqm_cerexamine", "EXAM", 0, null);
        apply("LATE", "10", 1, ago(1000));
        run();
        assertEquals("0", overdue("EXAM"));
        assertEquals("1", overdue("LATE"));
    }

    private static void run() {
        new CerOverdueCalculateTask().execute(RequestContext.get(), null);
    }

    private static Date ago(long hours) {
        return new Date(System.currentTimeMillis() - hours * HOUR);
    }

    /**
     * Creates the bill through stage(), then saves it a second time with cerstatus, activity
     * status and isoverdue 0, so every bill starts unflagged.
     */
    private static DynamicObject apply(String billNo, String actvStatus, int sla, Date modifyTime) {
        DynamicObject bill = stage("caqm_cerapplybill", billNo, sla, modifyTime);
        bill.set("cerstatus", "20");
        bill.set("actvstatus", actvStatus);
        bill.set("isoverdue", "0");
        new HRBaseServiceHelper("caqm_cerapplybill").saveOne(bill);
        return bill;
    }

    private static DynamicObject stage(String entity, String billNo, int sla, Date modifyTime) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("billno", billNo);
        record.set("sla", sla);
        // Leaving modifytime unset is how the test builds a stage record without one.
        if (modifyTime != null) {
            record.set("modifytime", modifyTime);
        }
        helper.saveOne(record);
        return record;
    }

    private static String overdue(String billNo) {
        // Filters on billno in the apply bill entity only, so stage records that share the billno
        // are not read.
        return new HRBaseServiceHelper("caqm_cerapplybill").queryOne("isoverdue",
                new QFilter[]{new QFilter("billno", "=", billNo)}).getString("isoverdue");
    }
}
