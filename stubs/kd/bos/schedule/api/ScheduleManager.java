// Stand-in for the platform class kd.bos.schedule.api.ScheduleManager: disables jobs and schedules in the store.
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Scheduler administration over the store records sch_job and sch_schedule: disabling sets their
 * "status" to "disabled".
 */
public class ScheduleManager {

    public void disableJob(String jobId) {
        disable("sch_job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        disable("sch_schedule", scheduleId);
    }

    private static void disable(String entity, String id) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = id == null ? null : helper.queryOne("id,status", Long.valueOf(id));
        if (record == null) {
            throw new IllegalArgumentException(entity + " not found: " + id);
        }
        record.set("status", "disabled");
        helper.save(new DynamicObject[]{record});
    }
}
