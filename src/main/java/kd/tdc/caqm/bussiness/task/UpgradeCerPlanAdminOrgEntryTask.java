/*
 * Finds certification plans whose scdustatus is "20" or "30" and whose "adminorgentry" collection
 * is empty, adds one entry row and one "adminorghr" row pointing at id 100000L to each, and saves
 * them through the shared PLAN helper. getData is called twice: first to pick the plans to fill,
 * then after the update to see whether any still qualify. If none qualify, either at the start or
 * after saving, disableTask turns off the job and schedule of the running task. Any exception is
 * caught and logged, so execute returns without rethrowing.
 */
package kd.tdc.caqm.bussiness.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;

/**
 * 主动升级认证计划行》行政组织 任务
 *
 */
public class UpgradeCerPlanAdminOrgEntryTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(UpgradeCerPlanAdminOrgEntryTask.class);

    /**
     * Shared helper for "caqm_cerplan", used by both the query in getData and the save in execute.
     */
    private static HRBaseServiceHelper PLAN = new HRBaseServiceHelper("caqm_cerplan");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        try{
            // 获取需要升级的数据
            List<DynamicObject> adminOrgEmptyPlanObjList = getData();
            // Nothing left to upgrade, so the task switches itself off instead of running again.
            if (HRCollUtil.isEmpty(adminOrgEmptyPlanObjList)) {
                disableTask();
                return;
            }

            for (DynamicObject plan : adminOrgEmptyPlanObjList) {
                DynamicObjectCollection adminorgentry = plan.getDynamicObjectCollection("adminorgentry");
                // The row is built from the collection's own type so it has that entry's fields
                // before being added.
                DynamicObject entry = new DynamicObject(adminorgentry.getDynamicObjectType());
                entry.set("adminorgvid", 100000L);
                entry.set("adminorgisincludesub", '1');
                adminorgentry.add(entry);

                DynamicObjectCollection adminorghr = plan.getDynamicObjectCollection("adminorghr");
                // addNew creates the row and attaches it in one step, while the adminorgentry row
                // above is built first and then added.
                DynamicObject baseData = adminorghr.addNew();
                baseData.set("fbasedataid", 100000L);
            }

            // 保存
            if (adminOrgEmptyPlanObjList != null && adminOrgEmptyPlanObjList.size() > 0) {
                // Every modified plan is saved in a single update call.
                PLAN.update(adminOrgEmptyPlanObjList.toArray(new DynamicObject[0]));
            }

            // 如果再查询无数据，则停止任务
            adminOrgEmptyPlanObjList = getData();
            if (!HRCollUtil.isEmpty(adminOrgEmptyPlanObjList)) {
                return;
            }

            // 禁用该任务
            disableTask();
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            LOGGER.error("UpgradeCerPlanAdminOrgEntryTask#execute error:{}", e.getMessage());
        }
    }

    /**
     * 获取需要升级的数据
     * @return
     */
    private List<DynamicObject> getData() {
        // Only the fields the upgrade reads or writes are loaded. The check for an empty entry
        // runs in memory afterward, because it depends on the loaded collection.
        DynamicObject[] cerPlanObjArr = PLAN.query(
                "id,adminorgentry,adminorgentry.adminorgvid,adminorgentry.adminorgisincludesub,adminorghr",
                new QFilter[]{
                        new QFilter("scdustatus", "in", Lists.newArrayList("20", "30"))
                }
        );

        // 抽取管理范围行》行政组织行为空的数据
        if (HRArrayUtils.isEmpty(cerPlanObjArr)) {
            return null;
        }
        // For example, if three plans match the status and one already has an adminorgentry row,
        // two plans are returned.
        return Arrays.stream(cerPlanObjArr)
                .filter(plan -> HRCollUtil.isEmpty(plan.getDynamicObjectCollection("adminorgentry")))
                .collect(Collectors.toList());
    }

    /**
     * 禁用自己
     */
    private void disableTask() {
        // taskId comes from AbstractTask and names the running task. Both its job and its schedule
        // are disabled.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
