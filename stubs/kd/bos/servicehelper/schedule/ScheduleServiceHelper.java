// Stand-in for the platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper: reads task runs from the store.
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Scheduler queries over the store record sch_task {job, schedule}.
 */
public class ScheduleServiceHelper {

    /**
     * The task with that id, or null when there is none.
     */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject task = taskId == null ? null
                : new HRBaseServiceHelper("sch_task").queryOne("id,job,schedule", Long.valueOf(taskId));
        if (task == null) {
            return null;
        }
        return new TaskInfo(String.valueOf(task.getLong("job")), String.valueOf(task.getLong("schedule")));
    }
}
