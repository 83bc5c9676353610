/*
 * Counts certification application bills linked to a plan. A bill must be in the CER_IN or
 * CER_DONE status, and its isempcer value must not be "2". One method also restricts the count to
 * a list of standards. Both methods query through one static helper bound to caqm_cerapplybill.
 */
package kd.tdc.caqm.bussiness.queryservice.cerapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerStatusEnum;

public class CerApplyQueryHelper {


    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerapplybill");


    public CerApplyQueryHelper() {
    }

    public static int queryApplyByScheduleIdAndStandIds(Long planId, List<Long> standIds) {
        QFilter cerPlanFilter = new QFilter("cerplan", "=", planId);
        QFilter standFilter = new QFilter("cerstand", "in", standIds);
        QFilter statusFilter = new QFilter("cerstatus", "in", Lists.newArrayList(CerStatusEnum.CER_IN.getNumber(), CerStatusEnum.CER_DONE.getNumber()));
        QFilter empFilter = new QFilter("isempcer", "!=", "2");
        // All four filters must hold for a bill to be counted.
        return HELPER.count("caqm_cerapplybill", new QFilter[]{cerPlanFilter,statusFilter,empFilter,standFilter});
    }

    /**
     * Uses the same conditions as the method above except the standard filter, so its count is
     * never lower for the same plan.
     */
    public static int countApplyBySchedule(long scheduleId) {
        QFilter cerPlanFilter = new QFilter("cerplan", "=", scheduleId);
        QFilter statusFilter = new QFilter("cerstatus", "in", Lists.newArrayList(CerStatusEnum.CER_IN.getNumber(), CerStatusEnum.CER_DONE.getNumber()));
        QFilter empFilter = new QFilter("isempcer", "!=", "2");
        return HELPER.count("caqm_cerapplybill", new QFilter[]{cerPlanFilter,statusFilter,empFilter});
    }
}
