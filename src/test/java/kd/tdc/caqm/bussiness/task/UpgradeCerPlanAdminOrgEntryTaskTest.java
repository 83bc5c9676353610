/*
 * Runs UpgradeCerPlanAdminOrgEntryTask over certification plans with different scdustatus values
 * and checks the admin-org entry and multi-select it writes. setUp seeds an enabled job and
 * schedule and a sch_task that links them, then gives the task that sch_task's id, which the task
 * uses to disable its own job and schedule after the run. The second test points the task id at no
 * record, showing that a failed disable raises nothing while the plan updates still persist.
 */
package kd.tdc.caqm.bussiness.task;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The one-off admin-org entry upgrade of started and ended certification plans.
 */
public class UpgradeCerPlanAdminOrgEntryTaskTest {

    private static final HRBaseServiceHelper PLANS = new HRBaseServiceHelper("caqm_cerplan");

    private DynamicObject job;
    private DynamicObject schedule;
    private UpgradeCerPlanAdminOrgEntryTask task;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        job = save("sch_job", "status", "enabled");
        schedule = save("sch_schedule", "status", "enabled");
        // sch_task holds the job and schedule ids, so they are found from the task's own id.
        DynamicObject run = save("sch_task", "job", job.getLong("id"), "schedule", schedule.getLong("id"));
        task = new UpgradeCerPlanAdminOrgEntryTask();
        task.setTaskId(String.valueOf(run.getLong("id")));
    }

    @Test
    void startedPlansWithoutOrgGetTheDefaultAndTheTaskDisablesItself() {
        // Statuses 20 and 30 without an org get the default, 10 is left alone, and a plan that
        // already has org 555 keeps it.
        DynamicObject started = plan("20", 0L);
        DynamicObject ended = plan("30", 0L);
        DynamicObject notStarted = plan("10", 0L);
        DynamicObject withOrg = plan("20", 555L);

        task.execute(RequestContext.get(), null);

        for (DynamicObject plan : new DynamicObject[]{started, ended}) {
            DynamicObject stored = PLANS.queryOne(null, plan.getLong("id"));
            assertEquals(1, stored.getDynamicObjectCollection("adminorgentry").size());
            // The default org id is checked as a literal and must appear both in adminorgentry and
            // in the adminorghr multi-select.
            assertEquals(100000L, stored.getDynamicObjectCollection("adminorgentry").get(0).getLong("adminorgvid"));
            assertEquals(100000L, stored.getDynamicObjectCollection("adminorghr").get(0).getLong("fbasedataid"));
        }
        assertEquals(0, PLANS.queryOne(null, notStarted.getLong("id")).getDynamicObjectCollection("adminorgentry").size());
        DynamicObjectCollection kept = PLANS.queryOne(null, withOrg.getLong("id")).getDynamicObjectCollection("adminorgentry");
        assertEquals(1, kept.size());
        assertEquals(555L, kept.get(0).getLong("adminorgvid"));
        // Both the job and the schedule end up disabled.
        assertEquals("disabled", status("sch_job", job));
        assertEquals("disabled", status("sch_schedule", schedule));
    }

    @Test
    void failedDisableIsLoggedAndThePlansKeepTheirEntry() {
        DynamicObject started = plan("20", 0L);
        // Id 404 matches no sch_task, so disabling fails.
        task.setTaskId("404");
        assertDoesNotThrow(() -> task.execute(RequestContext.get(), null));
        // The entry added by the upgrade is still saved after the failed disable.
        assertEquals(1, PLANS.queryOne(null, started.getLong("id")).getDynamicObjectCollection("adminorgentry").size());
    }

    private static DynamicObject plan(String status, long orgId) {
        DynamicObject plan = PLANS.generateEmptyDynamicObject();
        plan.set("scdustatus", status);
        DynamicObjectCollection entry = plan.getDynamicObjectCollection("adminorgentry");
        MulBasedataDynamicObjectCollection orgs = new MulBasedataDynamicObjectCollection();
        // orgId 0 means no org, so both the entry and the multi-select stay empty.
        if (orgId != 0L) {
            entry.addNew().set("adminorgvid", orgId);
            orgs.addNew().set("fbasedataid", orgId);
        }
        // adminorghr is replaced by the new collection, which holds at most one org.
        plan.set("adminorghr", orgs);
        PLANS.saveOne(plan);
        return plan;
    }

    private static String status(String entity, DynamicObject record) {
        return new HRBaseServiceHelper(entity).queryOne("status", record.getLong("id")).getString("status");
    }
}
