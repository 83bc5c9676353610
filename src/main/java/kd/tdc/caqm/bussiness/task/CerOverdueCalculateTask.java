/*
 * Scheduled task that flags in-certification applications as overdue. It loads the applications
 * and groups them by activity status. For each status it finds a last-modified time and an sla,
 * either on the application itself or on the matching record of the current stage, which is looked
 * up by billno through SlaInterface. An application is overdue when its modified time plus the sla
 * offset is earlier than a timestamp taken once at the start. Overdue applications get isoverdue
 * set to "1", and each status group is saved in its own update call.
 */
package kd.tdc.caqm.bussiness.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.ApplyApplicationService;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.EmpSelfApplicationService;
import kd.tdc.caqm.bussiness.application.service.ExamineApplicationService;
import kd.tdc.caqm.bussiness.application.service.QualApplicationService;
import kd.tdc.caqm.bussiness.application.service.ResoApplicationService;
import kd.tdc.caqm.bussiness.application.service.workBench.SlaInterface;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * @Description 定时计算超期状态
 */
public class CerOverdueCalculateTask extends AbstractTask {

    private final ApplyApplicationService applyApplicationService = ServiceFactory.getService(ApplyApplicationService.class);

    private final EmpSelfApplicationService EMP_SELF_SERVICE = ServiceFactory.getService(EmpSelfApplicationService.class);

    private final QualApplicationService QUAL_SERVICE = ServiceFactory.getService(QualApplicationService.class);

    private final ArrangeApplicationService ARRANGE_SERVICE = ServiceFactory.getService(ArrangeApplicationService.class);

    private final ExamineApplicationService EXAMINE_SERVICE = ServiceFactory.getService(ExamineApplicationService.class);

    private final ResoApplicationService RESO_SERVICE = ServiceFactory.getService(ResoApplicationService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The time is captured once, so every bill in this run is compared against the same
        // instant.
        Long currentTime = new Date().getTime();
        DynamicObject[] inCerBills = applyApplicationService.queryInCerBill();
        // Applications are grouped by status string. A status that ActvStatusEnum does not
        // recognise is skipped below. A recognised status with no case in the switch reaches
        // default and writes nothing.
        Map<String, List<DynamicObject>> groupByActStatus = Arrays.stream(inCerBills).collect(Collectors.groupingBy(item -> item.getString("actvstatus")));
        String selectField = "id,billno,sla,modifytime,isoverdue";
        for (Map.Entry<String, List<DynamicObject>> entry : groupByActStatus.entrySet()) {
            String actStatus = entry.getKey();
            List<DynamicObject> actBills = entry.getValue();
            List<DynamicObject> overdueApplyList = new ArrayList<>();
            ActvStatusEnum actvStatusEnum = ActvStatusEnum.getEnumByVal(actStatus);
            if (actvStatusEnum == null) {
                continue;
            }
            switch (actvStatusEnum) {
                // 自测-定时查询超期状态
                case SELF_ASSESS:
                    overdueApplyList = new ArrayList<>(actBills.size());
                    for (DynamicObject actBill : actBills) {
                        Date billTime = actBill.getDate("modifytime");
                        // For self-assessment, the modified time and sla both come from the
                        // application bill. A null modifytime is passed as null, which isOverdue
                        // treats as not overdue.
                        if (isOverdue(currentTime, billTime == null ? null : billTime.getTime(), actBill.getInt("sla"))) {
                            // Only the overdue flag is set here. Bills that are not overdue are
                            // neither changed nor written.
                            actBill.set("isoverdue", "1");
                            overdueApplyList.add(actBill);
                        }
                    }
                    break;
                // 资格考试
                case QUAL_EXAM:
                    overdueApplyList = queryDataAndCalcOverdue(QUAL_SERVICE, selectField, actBills, currentTime);
                    break;
                // 考试安排
                case EXAMINE_ARRANGE:
                    overdueApplyList = queryDataAndCalcOverdue(ARRANGE_SERVICE, selectField, actBills, currentTime);
                    break;
                // 考试评价
                case EXAMINE_EVALUATION:
                    overdueApplyList = queryDataAndCalcOverdue(EXAMINE_SERVICE, selectField, actBills, currentTime);
                    break;
                // 资质复核结果
                case EXAMINE_RESOLUTION:
                    overdueApplyList = queryDataAndCalcOverdue(RESO_SERVICE, selectField, actBills, currentTime);
                    break;
                default:
                    break;
            }
            // The update runs only when at least one bill in this group turned out overdue.
            if (HRCollUtil.isNotEmpty(overdueApplyList)) {
                applyApplicationService.updateApplyDates(overdueApplyList.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * 查询数据并计算超期状态
     *
     * @param service         服务类
     * @param selectProperties 查询字段
     * @param applyBills       申请单单据
     * @param currentTime     当前时间
     */
    private List<DynamicObject> queryDataAndCalcOverdue(SlaInterface service, String selectProperties, List<DynamicObject> applyBills, Long currentTime) {
        // This map links each stage record back to its application by billno. Its keys also form
        // the billno list for the stage queries.
        Map<String, DynamicObject> applyMap = applyBills.stream().collect(Collectors.toMap(k -> k.getString("billno"), v -> v));
        List<String> applyBillnos = new ArrayList<>(applyMap.keySet());
        DynamicObject[] actvObjs = service.querySlaByBillno(selectProperties, applyBillnos);
        // If a stage has no records for these billnos, nothing in the group is flagged.
        if (actvObjs == null || actvObjs.length == 0) {
            return new ArrayList<>();
        }
        // The map stays empty for services that do not need the arrange sla.
        Map<String, Integer> arrangeBillSlaMap = new HashMap<>(1);
        // 考试评价和资质复核结果使用考试安排的时效
        if (service instanceof ExamineApplicationService || service instanceof ResoApplicationService) {
            DynamicObject[] arrangeObjs = this.ARRANGE_SERVICE.querySlaByBillno("billno,sla", applyBillnos);
            // The arrange records are queried with the same billnos. If a billno appears more than
            // once, its first sla is kept.
            arrangeBillSlaMap = Arrays.stream(arrangeObjs).collect(Collectors.toMap(k -> k.getString("billno"), v -> v.getInt("sla"), (k1, k2) -> k1));
        }
        List<DynamicObject> overdueApplyList = new ArrayList<>(actvObjs.length);
        for (DynamicObject actvObj : actvObjs) {
            if (HRObjectUtils.isEmpty(actvObj)) {
                continue;
            }
            String billno = actvObj.getString("billno");
            // A stage record with no matching application is skipped, because there is no bill to
            // flag.
            DynamicObject applyObj = applyMap.get(billno);
            if (HRObjectUtils.isEmpty(applyObj)) {
                continue;
            }
            // The sla source depends on the stage. Evaluation and resolution use the arrange sla,
            // or 0 when no arrange record exists, which makes them never overdue. Arrange uses its
            // own record's sla. Qualification exam uses the application's sla.
            Integer sla = 0;
            if (service instanceof ExamineApplicationService || service instanceof ResoApplicationService) {
                sla = arrangeBillSlaMap.get(billno) == null ? 0 : arrangeBillSlaMap.get(billno);
            } else if (service instanceof ArrangeApplicationService) {
                sla = actvObj.getInt("sla");
            } else {
                sla = applyObj.getInt("sla");
            }
            // The time always comes from the stage record, not from the application.
            Date modifyDate = actvObj.getDate("modifytime");
            Long modifyTime = modifyDate == null ? null : modifyDate.getTime();
            if (isOverdue(currentTime, modifyTime, sla)) {
                applyObj.set("isoverdue", "1");
                overdueApplyList.add(applyObj);
            }
        }
        return overdueApplyList;
    }

    /**
     * 根据时效计算超期状态
     *
     * @param currentTime 当前时间
     * @param time        修改时间
     * @param sla         时效
     */
    private boolean isOverdue(Long currentTime, Long time, Integer sla) {
        // An sla that is null or 0 means no time limit, so the bill is never overdue. A missing
        // modified time is also never overdue.
        if (sla == null || sla.equals(0)) {
            return false;
        }
        if (time == null) {
            return false;
        }
        Long milliSecond = CommUtils.calcMilliSecondByHour(sla);
        // The comparison is strict. For example, with time 5000 and an offset of 1000, a
        // currentTime of 6000 gives false and 6001 gives true.
        if (time + milliSecond < currentTime) {
            return true;
        }
        return false;
    }
}
