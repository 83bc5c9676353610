/*
 * Reads and updates caqm_examschedule schedule records, plus tdcs_certmemberentry rows, through
 * shared static HRBaseServiceHelper instances. Queries filter by id, application, status, bill
 * number or the current user. setExamineEntry turns examine records into display row maps and
 * calls getJudgeInfo for each record that has a handler. getJudgeInfo looks up the schedule or
 * appeal record of the application, then takes the judge's name and number from org-user data or
 * from the person master. Three maintenance methods react to an employee's number or name change
 * by rewriting matching examiner or resolver fields, and save only when something matched or
 * changed.
 */
package kd.tdc.caqm.bussiness.domain.examine.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HrpiService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineArrangeEnum;
import kd.tdc.caqm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.bussiness.formservice.common.CommBusinessLogic;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.lang.StringUtils;

public class ArrangeDomainService {

    private static final Log logger = LogFactory.getLog(ArrangeDomainService.class);
    /**
     * Bound to the caqm_examschedule entity; every schedule query, update, save and delete in this
     * class goes through it.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_examschedule");
    /**
     * Used only by queryOneByEntryId and queryByUniqueKey, which read tdcs_certmemberentry rows.
     */
    private static final HRBaseServiceHelper CERTMEMBERENTRY_HELPER = new HRBaseServiceHelper("tdcs_certmemberentry");
    /**
     * Unlike the static helpers, this is an instance field resolved from ServiceFactory when the
     * object is built; getJudgeInfo uses it to map a user id to a person.
     */
    private final HrpiService HRPI_SERVICE=ServiceFactory.getService(HrpiService.class);
    /**
     * Supplies the appeal-side schedule lookup when getJudgeInfo is called with a type other than
     * "CM".
     */
    private static final AppealArrangeDomainService APPEALARR_SERVICE = DomainServiceFactory.getService(AppealArrangeDomainService.class);


    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject queryForArrange(String selectProperties, Long billId) {
        QFilter idFilter = new QFilter("id", QCP.equals, billId);
        return HELPER.queryOne(selectProperties, idFilter);
    }

    public DynamicObject[] queryByIds(String selectProperties, List<Object> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * Same id-in query as queryByIds, but it accepts any collection of Long ids.
     */
    public DynamicObject[] queryArrByIds(String selectProperties, Collection<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject[] queryByApplyId(String selectProperties, List<Long> applyIds) {
        QFilter idFilter = new QFilter("cerapply", QCP.in, applyIds);
        // Only schedules whose examinestatus is one of the three listed arrange states are
        // returned; other schedules of the same application are left out.
        QFilter statusFilter = new QFilter("examinestatus", QCP.in,
                Stream.of(ExamineArrangeEnum.ARRANGE_START.getNumber(),
                        ExamineArrangeEnum.ARRANGE_CHECKING.getNumber(),
                        ExamineArrangeEnum.ARRANGE_DECISION.getNumber())
                        .collect(Collectors.toList()));
        return HELPER.query(selectProperties, new QFilter[]{idFilter, statusFilter});
    }

    /**
     * 根据排期单中的考核组信息生成考评信息
     *
     * @param examineBills 排期单中的考评信息
     * @param cerGroup     排期单中的考核组信息
     * @return 将排期单中原始的考评信息依据考核组信息动态调正
     */
    public List<Map<String, Object>> setExamineEntry(DynamicObject[] examineBills, DynamicObject cerGroup) {
        // One map per examine record, in array order; an empty array yields an empty list.
        List<Map<String, Object>> list = new ArrayList<>();
        Arrays.stream(examineBills).forEach(examine -> {
            Map<String, Object> map = new HashMap<>();
            String exStatus = examine.getString("examinestatus");
            String billStatus = examine.getString("billstatus");
            map.put("examstatus", exStatus);
            // A stored nonzero dealduration is used as is; otherwise the duration is counted from
            // createtime to now.
            if (examine.getInt("dealduration") != 0) {
                map.put("handlingtime", examine.getInt("dealduration"));
            } else {
                TimeUnit time = TimeUnit.DAYS;
                // TimeUnit.convert truncates to whole days. A record created 36 hours ago gives 1,
                // stored as 2 after the +1; one created minutes ago gives 0 and shows 1.
                long days = time.convert(System.currentTimeMillis() - examine.getDate("createtime").getTime(), TimeUnit.MILLISECONDS);
                map.put("handlingtime", days + 1);
            }
            DynamicObject handler = examine.getDynamicObject("handler");
            // Judge fields are put only when a handler is set; without one, the map has no
            // judgename, judgenum or judgenameold keys.
            if (!HRObjectUtils.isEmpty(handler)) {
                Long cerApplyId  = examine.getLong("cerapply.id");
                // Type "CM" makes getJudgeInfo read this service's schedule rather than the appeal
                // one. The lookup runs even when cerGroup is empty, though its result is then
                // ignored.
                Map<String, String> judgeInfoMap = getJudgeInfo(cerApplyId, handler, "CM");
                // With no group, the handler's own name and number are used; with one, the
                // resolved judge is shown. judgenameold repeats the resolved name, not the map's
                // judgenameold entry.
                map.put("judgename", HRObjectUtils.isEmpty(cerGroup) ? handler.getString("name") : judgeInfoMap.get("name"));
                map.put("judgenum", HRObjectUtils.isEmpty(cerGroup) ? handler.getString("number") : judgeInfoMap.get("number"));
                map.put("judgenameold", HRObjectUtils.isEmpty(cerGroup) ? handler.getString("name") : judgeInfoMap.get("name"));
            }
            // Holds either the group id or an empty string, so readers must handle both types.
            map.put("incergroup", HRObjectUtils.isEmpty(cerGroup) ? "" : cerGroup.getLong("id"));
            // Result and opinion are blanked while examinestatus is EXAMINE_NO or billstatus is "A".
            // They are shown only when neither holds.
            map.put("examineresult", (!HRStringUtils.equals(exStatus, ExamineStatusEnum.EXAMINE_NO.getNumber())
                    && !"A".equals(billStatus))
                    ? examine.getString("examineresult") : "");
            map.put("examineopinion", (!HRStringUtils.equals(exStatus, ExamineStatusEnum.EXAMINE_NO.getNumber())
                    && !"A".equals(billStatus))
                    ? examine.getString("examineopinion") : "");
            map.put("examineid", examine.getLong("id"));
            map.put("cergroupentryid", examine.getLong("cergroupentry.id"));
            list.add(map);
        });
        return list;
    }

    /**
     * 获取第三方身份
     */
    public Map<String, String> getJudgeInfo(Long cerApplyId, DynamicObject bosUserDym, String type) {
        Map<String, String> resultMap = Maps.newHashMap();
        String judgename = "";
        String judgenum = "";
        String judgenameold = "";
        // The type selects the source: "CM" reads cergroup from this entity through the single-id
        // queryByApplyId, and any other value reads appealgroup from the appeal arrange service.
        DynamicObject dynamicObject = "CM".equals(type)
                    ? queryByApplyId("cergroup", cerApplyId.longValue()) : APPEALARR_SERVICE.queryByApplyId("appealgroup", cerApplyId.longValue());
            // If there is no schedule or no user, all three keys come back as empty strings.
            if (HRObjectUtils.isEmpty(dynamicObject) || bosUserDym == null) {
                resultMap.put("name", judgename);
                resultMap.put("number", judgenum);
                resultMap.put("judgenameold", judgenameold);
                return resultMap;
            } else {
                 Object group = "CM".equals(type) ? dynamicObject.get("cergroup") : dynamicObject.get("appealgroup");
                 // With no group set, the user's own name and number are used and judgenameold
                 // stays empty.
                 if (group == null) {
                     judgename = bosUserDym.getString("name");
                     judgenum = bosUserDym.getString("number");
                 } else {
                     Long bosUserIdParam = bosUserDym.getLong("id");
                     // Org-user data is used only when its bosuser entry equals the passed user id
                     // as text. For example, user 1001 matches "1001". A missing or different
                     // entry falls through to the person lookup.
                     Map<String, String> outCommOrgUserMap = CommBusinessLogic.getCommOrgUserInfo(cerApplyId, type, bosUserIdParam);
                     String bosUserId = outCommOrgUserMap.get("bosuser");
                     if (bosUserId != null && HRStringUtils.equals(bosUserIdParam.toString(), bosUserId)) {
                         judgename = outCommOrgUserMap.get("name");
                         judgenum = outCommOrgUserMap.get("number");
                         judgenameold = outCommOrgUserMap.get("name");
                     } else {
                         // Fallback path: HrpiService maps the user id to a person id, then name
                         // and number are read from hrpi_person. An empty person map leaves all
                         // three values empty.
                         Map<String, Object> personMap = HRPI_SERVICE.getPersonInfoByUserId(bosUserIdParam);
                         if (!CollectionUtils.isEmpty(personMap)) {
                             long personId = (Long) personMap.get("person");
                             HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
                             DynamicObject personInfo = personHelper.queryOne("id,name,number", personId);
                             judgename = personInfo.getString("name");
                             judgenum = personInfo.getString("number");
                             judgenameold = personInfo.getString("name");
                         }
                     }
                 }
            }
        // Every path ends with the same three keys: name, number and judgenameold.
        resultMap.put("name", judgename);
        resultMap.put("number", judgenum);
        resultMap.put("judgenameold", judgenameold);
        return resultMap;
    }

    /**
     * Returns one schedule for the application through queryOne; unlike the list overload, no
     * status filter is applied.
     */
    public DynamicObject queryByApplyId(String selectProperties, long applyId) {
        QFilter[] filters = new QFilter[]{new QFilter("cerapply", QCP.equals, applyId)};
        return HELPER.queryOne(selectProperties, filters);
    }

    public void updateData(DynamicObject data) {
        HELPER.updateOne(data);
    }

    public void updateDates(DynamicObject[] datas) {
        HELPER.update(datas);
    }

    /**
     * Looks up a certification member entry by its boentryid rather than by primary key.
     */
    public DynamicObject queryOneByEntryId(String selectProperties, long id) {
        QFilter[] filters = new QFilter[]{new QFilter("boentryid", QCP.equals, id)};
        return CERTMEMBERENTRY_HELPER.queryOne(selectProperties, filters);
    }

    public DynamicObject[] queryByUniqueKey(String selectProperties, long id, List<String> uniqueKeys) {
        // Only rows with the given boid, a uniquekey in the list and userstatus "1" are returned.
        QFilter[] filters = new QFilter[]{new QFilter("boid", QCP.equals, id),
                new QFilter("uniquekey", QCP.in, uniqueKeys), new QFilter("userstatus", QCP.equals,"1")};
        return CERTMEMBERENTRY_HELPER.query(selectProperties, filters);
    }

    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        QFilter statusFilter = new QFilter("examinestatus", QCP.equals, ExamineArrangeEnum.ARRANGE_START.getNumber());
        // Matches schedules whose arrangehandlers multi-value field contains the current request
        // user.
        QFilter handlerFilter = new QFilter("arrangehandlers.fbasedataid", QCP.in, RequestContext.get().getCurrUserId());
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);

        // CommUtils.appendAllFilter combines the status, handler and function filters with the
        // data-rule filters into one query.
        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters, new QFilter[]{statusFilter, handlerFilter, functionQFilter}));
    }

    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        QFilter billnoFilter = new QFilter("billno", QCP.in, billnos);
        return HELPER.query(selectProperties, new QFilter[]{billnoFilter});
    }

    /**
     * 员工编号变更后，同步更新排期单中考评人员的编号
     *
     * @param number   变更后的员工编号
     * @param personId 员工personId
     */
    public void updateExamerNumByPersonId(String number, Long personId) {
        // A lambda cannot assign a local int, so a mutable AtomicInteger counts the entries that
        // changed.
        AtomicInteger sum = new AtomicInteger(0);
        QFilter idQFilter = new QFilter("examerentity.examperson_id", QCP.equals, personId);
        // Only id and the two examiner fields are loaded, and these loaded objects are what gets
        // saved.
        DynamicObject[] result = HELPER.query("id,examerentity.examperson_id,examerentity.examernum", new QFilter[]{idQFilter});
        for (DynamicObject examSchedule : result) {
            DynamicObjectCollection examerEntity = examSchedule.getDynamicObjectCollection("examerentity");
            //若考评人员信息数据中考评人员与变更人员相同，且考评人员编号与变更后的不一致，则更新考评人员编号
            examerEntity.stream().filter(p -> personId.equals(p.getLong("examperson_id")) &&
                            !number.equals(p.getString("examernum")))
                    .forEach(p -> {
                        p.set("examernum", number);
                        sum.getAndIncrement();
                    });
        }

        // Nothing is written when no entry differed; calling twice with the same number saves only
        // on the first call.
        if (sum.get() > 0) {
            HELPER.save(result);
        }
    }

    /**
     * 员工姓名变更后，同步更新排期单中考评人员的姓名及考评人员文本
     *
     * @param afterName 变更后的员工姓名
     * @param personId  员工personId
     */
    public void updateExamerNameByPersonId(String beforeName, String afterName, Long personId) {
        // beforeName appears only in log output.
        logger.info("begin updateExamerNameByPersonId, personId={}, beforeName={}, afterName={}", personId, beforeName, afterName);
        AtomicInteger sum = new AtomicInteger(0);
        QFilter idQFilter = new QFilter("examerentity.examperson_id", QCP.equals, personId);
        // examertxt is selected as well because it is rebuilt below.
        DynamicObject[] result = HELPER.query("id,examertxt,examerentity.examperson_id,examerentity.examername", new QFilter[]{idQFilter});
        for (DynamicObject examSchedule : result) {
            DynamicObjectCollection examerEntity = examSchedule.getDynamicObjectCollection("examerentity");
            //若考评人员信息数据中考评人员与变更人员相同，且考评人员姓名与变更后的不一致，则更新考评人员姓名
            examerEntity.stream().filter(p -> personId.equals(p.getLong("examperson_id")) &&
                            !afterName.equals(p.getString("examername")))
                    .forEach(p -> {
                        p.set("examername", afterName);
                        sum.getAndIncrement();
                    });

            //遍历专家名称，拼接专家文本字段
            List<String> examernames = examerEntity.stream().map(p -> p.getString("examername")).collect(Collectors.toList());
            String examerTxt = StringUtils.join(examernames, ";");
            logger.info("examertxt = {}", examerTxt);
            // The text is set on every schedule, but it is persisted only when at least one name
            // in the result changed.
            examSchedule.set("examertxt", examerTxt);
        }

        if (sum.get() > 0) {
            HELPER.save(result);
            logger.info("updateExamerNameByPersonId update success. personId={}, beforeName={}, afterName={}", personId, beforeName, afterName);
        }
    }

    /**
     * 员工姓名变更后，同步更新排期单中的决议人文本
     *
     * @param afterName 变更后的员工姓名
     * @param personId  员工personId
     */
    public void updateResoerNameByPersonId(String afterName, Long personId) {
        logger.info("updateResoerNameByPersonId personId={}, afterName={}", personId, afterName);
        // Matches schedules by the person behind empresoer; resoertxt is replaced wholesale with
        // the new name, not edited inside the existing text.
        QFilter idQFilter = new QFilter("empresoer.person.id", QCP.equals, personId);
        DynamicObject[] result = HELPER.query("id,resoertxt", new QFilter[]{idQFilter});
        // An empty result skips both the save and the success log.
        if (result.length > 0) {
            Arrays.stream(result).forEach(p -> {
                p.set("resoertxt", afterName);
            });

            HELPER.save(result);
            logger.info("updateResoerNameByPersonId update success. afterName={}", afterName);
        }
    }

    public DynamicObject[] queryWaitStartArrangeBill(String selectProperties) {
        QFilter statusFilter = new QFilter("examinestatus", QCP.equals, ExamineArrangeEnum.ARRANGE_START.getNumber());
        // Uses the same start-status and current-handler filters as queryByPermInfo, but without
        // the permission filters.
        QFilter handlerFilter = new QFilter("arrangehandlers.fbasedataid", QCP.in, RequestContext.get().getCurrUserId());

        return HELPER.query(selectProperties, new QFilter[]{statusFilter, handlerFilter});
    }

    /**
     * 查询设置了认证组的排期单
     */
    public DynamicObject[] queryIsCerGroupExamer() {
        // A cergroup not equal to 0 selects schedules whose group reference is set; the examiner
        // entry fields are loaded alongside.
        return HELPER.query("id,cergroup,examerentity,examerentity.exameruk,examerentity.cergroupviewid",
                new QFilter[]{new QFilter("cergroup", QCP.not_equals, 0L)});
    }

    public void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }

    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }

    public void deleteOne(Object pk) {
        HELPER.deleteOne(pk);
    }

    public Object updateOne(DynamicObject dynObj) {
        return HELPER.updateOne(dynObj);
    }
}
