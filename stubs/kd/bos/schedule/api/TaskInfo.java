// Stand-in for the platform class kd.bos.schedule.api.TaskInfo: a scheduled task's job and schedule ids.
package kd.bos.schedule.api;

/**
 * A task run of the scheduler: the job it runs and the schedule that started it.
 */
public class TaskInfo {

    private final String jobId;
    private final String scheduleId;

    public TaskInfo(String jobId, String scheduleId) {
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
