/*
 * Scheduled task that copies review opinions onto record rows. It loads records through
 * RECORD_SERVICE and splits them into batches. For each batch it reads the resolution opinions and
 * the appeal-resolution opinions for the batch's apply ids. Each opinion is matched to its record
 * by apply id and stored in ceropinion or appealopinion. The whole batch is then written back with
 * a single update call.
 */
package kd.tdc.caqm.bussiness.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.RecordApplicationService;
import kd.tdc.caqm.bussiness.application.service.ResoApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealResoApplicationService;

public class AppealOpinionUpGradeTask extends AbstractTask {

    private final ResoApplicationService RESO_SERVICE = ServiceFactory.getService(ResoApplicationService.class);

    private final AppealResoApplicationService APP_RESO_SERVICE = ServiceFactory.getService(AppealResoApplicationService.class);

    private final RecordApplicationService RECORD_SERVICE = ServiceFactory.getService(RecordApplicationService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DynamicObject[] recordObjs = this.RECORD_SERVICE.queryNoOpinionRecoredData("applyid,ceropinion,appealopinion");
        List<DynamicObject> recordList = Arrays.stream(recordObjs).collect(Collectors.toList());
        // Batches bound the size of each query and update. For example, 12,000 records become
        // batches of 5000, 5000 and 2000, and each batch makes one query to each opinion service
        // plus one update.
        List<List<DynamicObject>> recordPartition = Lists.partition(recordList, 5000);
        for (List<DynamicObject> subRecordPartition : recordPartition) {
            List<DynamicObject> needUpdates = new ArrayList<>(subRecordPartition.size());
            List<Long> applyIds = subRecordPartition.stream().map(sub -> sub.getLong("applyid")).collect(Collectors.toList());
            DynamicObject[] cerObjs = this.RESO_SERVICE.queryDataByApplyIds("cerapply,opinion", applyIds);
            // Keys are the string form of cerapply.id, so they match the getString("applyid")
            // lookup below. When several rows share an apply id, the merge function keeps the
            // first opinion instead of throwing.
            Map<String, String> cerOpinionMap = Arrays.stream(cerObjs).collect(Collectors.toMap(k -> k.getString("cerapply.id"), v -> v.getString("opinion"), (k1, k2) -> k1));
            DynamicObject[] appObjs = this.APP_RESO_SERVICE.queryDataByApplyIds("cerapply,opinion", applyIds);
            Map<String, String> appOpinionMap = Arrays.stream(appObjs).collect(Collectors.toMap(k -> k.getString("cerapply.id"), v -> v.getString("opinion"), (k1, k2) -> k1));
            subRecordPartition.forEach(obj -> {
                // 更新资质复核意见
                String applyId = obj.getString("applyid");
                String cerOpinion = cerOpinionMap.get(applyId);
                // A missing or empty opinion leaves the record's current value in place.
                if (HRStringUtils.isNotEmpty(cerOpinion)) {
                    obj.set("ceropinion", cerOpinion);
                }
                String appOpinion = appOpinionMap.get(applyId);
                // 更新申诉复核意见
                if (HRStringUtils.isNotEmpty(appOpinion)) {
                    obj.set("appealopinion", appOpinion);
                }
                // Every record in the batch is added, even one with no changes, so the update
                // receives the whole batch.
                needUpdates.add(obj);
            });
            this.RECORD_SERVICE.updateDates(needUpdates.toArray(new DynamicObject[0]));
        }
    }
}
