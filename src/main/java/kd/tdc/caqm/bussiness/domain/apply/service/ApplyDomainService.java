/*
 * Reads and updates certification application bills through one helper bound to the
 * "caqm_cerapplybill" entity, which every method here uses. Query methods build QFilter arrays
 * from plan, status, position, person and organisation conditions; the permission-aware ones add
 * filters from PremQFilter and merge them with data-rule filters through
 * CommUtils.appendAllFilter. The two audit setters only change fields on the object they are
 * given, so the caller must then save it through updateOne or updateDates. The mapping methods
 * turn entry rows into lists of maps and return an empty list when the bill or its entries are
 * missing.
 */
package kd.tdc.caqm.bussiness.domain.apply.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.domain.apply.enums.ActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerResultEnum;
import kd.tdc.caqm.bussiness.domain.apply.enums.CerStatusEnum;
import kd.tdc.caqm.bussiness.domain.audit.enums.CerAuditResultEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>申请单领域相关服务接口
 */
public class ApplyDomainService {

    /**
     * Static and shared by all instances; the class keeps no other state, so every read and write
     * goes through this single entity helper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerapplybill");

    /**
     * 通过id获取申请单据数据信息
     *
     * @param selectProperties
     * @param pkValue
     * @return
     */
    public DynamicObject queryById(String selectProperties, Long pkValue) {
        return HELPER.queryOne(selectProperties, pkValue);
    }

    /**
     * 通过申请Id获取申请单据数据信息
     *
     * @param pk
     * @return
     */
    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }

    public void deleteOne(Object pk) {
        HELPER.deleteOne(pk);
    }

    public Object updateOne(DynamicObject dynObj) {
        return HELPER.updateOne(dynObj);
    }

    /**
     * 通过ids批量获取数据信息
     *
     * @param selectProperties
     * @param ids
     * @return
     */
    public DynamicObject[] queryByIds(String selectProperties, List<Object> ids) {
        // All ids go into one "in" condition, so a single query loads the whole batch instead of
        // one query per id.
        QFilter filter = new QFilter("id", "in", ids);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject[] queryApplyByFilters(String selectProperties, QFilter[] qFilters) {
        return HELPER.query(selectProperties, qFilters);
    }

    /**
     * 获取审核页面单据信息
     *
     * @param selectProperties
     * @param applyId
     * @return
     */
    public DynamicObject[] queryApplytoAuditByFilter(String selectProperties, long applyId) {
        QFilter[] filters = {new QFilter("id", "=", applyId)};
        return HELPER.query(selectProperties, filters);
    }

    /**
     * 根据考证批次查询申请单
     *
     * @param selectProperties
     * @param cerPlanIdList
     * @param infoBo
     * @return
     */
    public DynamicObject[] queryApplyByScheduleList(String selectProperties, List<Long> cerPlanIdList,
                                                    PermInfoBo infoBo) {
        // 申请表中根据资格考试批次关键字段查询到相关数据
        QFilter cerPlanFilter = new QFilter("cerplan", "in", cerPlanIdList);
        // Bills that are in progress, done or terminated are kept; bills in any other cerstatus
        // are left out.
        QFilter statusFilter = new QFilter("cerstatus", "in",
                Lists.newArrayList(CerStatusEnum.CER_IN.getNumber(), CerStatusEnum.CER_DONE.getNumber(),
                        CerStatusEnum.CER_TERMINATE.getNumber()));
        QFilter adminOrgFilter = PremQFilter.getAdminOrgQFilter(infoBo, "adminorghis");
        // The flag is compared as the string "1".
        QFilter isPlanFilter = new QFilter("isplan", "in", "1");
        // Rows whose isempcer equals "2" are excluded; this condition recurs in the other
        // permission and schedule queries.
        QFilter empFilter = new QFilter("isempcer", "!=", "2");
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);
        // appendAllFilter merges the data-rule filters with the fixed array, and every filter in
        // the result narrows the query.
        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters, new QFilter[]{cerPlanFilter,
                statusFilter, adminOrgFilter, isPlanFilter, empFilter, functionQFilter}));
    }

    /**
     * 根据考证批次id和岗位查询申请单
     *
     * @param selectProperties
     * @param planId
     * @param standIds
     * @return
     */
    public DynamicObject[] queryApplyByScheduleIdAndStandIds(String selectProperties, Long planId,
                                                             List<Long> standIds) {
        // 申请表中根据岗位、考证批次关键字段查询到相关数据
        QFilter cerPlanFilter = new QFilter("cerplan", "=", planId);
        // Unlike queryApplyByScheduleList, terminated bills are not included and no permission
        // filters are applied; only the plan, status, employee flag and position list restrict the
        // result.
        QFilter statusFilter = new QFilter("cerstatus", "in",
                Lists.newArrayList(CerStatusEnum.CER_IN.getNumber(), CerStatusEnum.CER_DONE.getNumber()));
        QFilter empFilter = new QFilter("isempcer", "!=", "2");
        QFilter standFilter = new QFilter("cerstand", "in", standIds);
        return HELPER.query(selectProperties, new QFilter[]{cerPlanFilter, statusFilter, empFilter, standFilter});
    }

    /**
     * 通过资格考价批次和申请单状态及申行政组织匹配权限
     *
     * @param selectProperties
     * @param scheduleId
     * @param cerStatus
     * @param adminOrgIdList
     * @return
     */
    public DynamicObject[] queryApplyByScheduleCerStatus(String selectProperties, long scheduleId,
                                                         List<String> cerStatus, List<Long> adminOrgIdList) {
        QFilter scheduleIdFilter = new QFilter("cerplan", "=", scheduleId);
        QFilter cerStatusFilter = new QFilter("cerstatus", "in", cerStatus);
        // The organisation check uses the caller's explicit id list on adminorghis rather than the
        // permission filters from PremQFilter.
        QFilter adminOrgFilter = new QFilter("adminorghis", "in", adminOrgIdList);
        return HELPER.query(selectProperties, new QFilter[]{scheduleIdFilter, cerStatusFilter, adminOrgFilter});
    }

    public void updateDates(DynamicObject[] dynObjs) {
        // The whole array is written in one helper call.
        HELPER.updateDatas(dynObjs);
    }

    /**
     * 审核通过状态设置
     *
     * @param applyInfo
     */
    public void setAuditApproveStatus(DynamicObject applyInfo, final Long modifierId) {
        // Approval marks the audit as passed, clears the activity status and moves the bill to
        // done; nothing is saved here.
        applyInfo.set("cerauditresult", CerAuditResultEnum.PASSED.getCode());
        applyInfo.set("actvstatus", "");
        applyInfo.set("cerstatus", CerStatusEnum.CER_DONE.getNumber());
        // 未设置决议结果时，获证结果默认为通过
        Object cerResoResult = applyInfo.get("cerresoluteresult");
        // If cerresoluteresult is empty, both cerresult and cerresoluteresult become the CER_PASS
        // number; if it holds a value, cerresult copies it and cerresoluteresult is written back
        // unchanged.
        applyInfo.set("cerresult", HRObjectUtils.isEmpty(cerResoResult) ? CerResultEnum.CER_PASS.getNumber() : cerResoResult);
        applyInfo.set("cerresoluteresult", HRObjectUtils.isEmpty(cerResoResult) ? CerResultEnum.CER_PASS.getNumber() : cerResoResult);

        // The modify time comes from the server clock at the moment of the call, and the modifier
        // is the id the caller passes.
        Date date = new Date();
        applyInfo.set("modifytime", date);
        applyInfo.set("modifier", modifierId);
        // Setting isresultnotice to TRUE records that the bill has a result notice.
        applyInfo.set("isresultnotice", Boolean.TRUE);
    }

    /**
     * 审核不通过对应的业务规则
     *
     * @param applyInfo
     */
    public void setAuditDisapproveStatus(DynamicObject applyInfo) {
        // Rejection sets the audit result to not passed, ends the bill as terminated, blanks the
        // activity status and result, and sets isoverdue to "0"; like approval, it does not save.
        applyInfo.set("cerauditresult", CerAuditResultEnum.NO_PASS.getCode());
        applyInfo.set("cerstatus", CerStatusEnum.CER_TERMINATE.getNumber());
        applyInfo.set("actvstatus", "");
        applyInfo.set("cerresult", "");
        applyInfo.set("isoverdue", "0");
    }

    /**
     * 将申请单模板分录数据进行聚合
     *
     * @param materialInfos
     * @return
     */
    public List<Map<String, Object>> eachMaterialsData(DynamicObjectCollection materialInfos) {
        // Renames template fields to the keys used for bill entries, for example materialname to
        // cermaterial and attachname to templatename, so that both mapping methods return maps
        // with matching keys.
        List<Map<String, Object>> list = new ArrayList<>();
        materialInfos.forEach(dynamicObject -> {
            Map<String, Object> map = new HashMap<>();
            map.put("cermaterial", dynamicObject.get("materialname"));
            // "materialid.id" reads the id of the referenced material rather than the reference
            // object itself.
            map.put("materialid", dynamicObject.get("materialid.id"));
            map.put("templatename", dynamicObject.get("attachname"));
            map.put("templateurl", dynamicObject.get("attachurl"));
            map.put("ismustupload", dynamicObject.get("ismustupload"));
            map.put("materialdesc", dynamicObject.getString("materialdesc"));
            list.add(map);
        });
        return list;
    }

    /**
     * 申请单据附件模版分录数据查询返回
     *
     * @param applyId
     * @return
     */
    public List<Map<String, Object>> selectDomainApplyAttachData(long applyId) {
        // Loads the bill by applyId with only its id and the entry fields that are copied below.
        DynamicObject applyBill = HELPER.queryOne("id,entryentity,entryentity.cermaterial,entryentity.materialid,entryentity.materialdesc,entryentity.size,entryentity.templatename,entryentity.ismustupload," +
                "entryentity.attachmentfield,entryentity.templateurl,entryentity.attachname,entryentity.attachurl,entryentity.submitmsg", applyId);
        List<Map<String, Object>> list = new ArrayList<>();
        // A missing bill gives an empty list, not null.
        if (applyBill == null) {
            return list;
        }
        DynamicObjectCollection applyColl = applyBill.getDynamicObjectCollection("entryentity");
        // A bill with no entry rows also gives an empty list.
        if (CollectionUtils.isEmpty(applyColl)) {
            return list;
        }
        // Each entry row becomes one map; besides the template keys, it carries the uploaded
        // attachment's name and url and submitmsg.
        applyColl.forEach(dynamicObject -> {
            Map<String, Object> map = new HashMap<>();
            map.put("cermaterial", dynamicObject.get("cermaterial"));
            map.put("materialdesc", dynamicObject.get("materialdesc"));
            map.put("materialid", dynamicObject.get("materialid.id"));
            map.put("templatename", dynamicObject.get("templatename"));
            map.put("ismustupload", dynamicObject.get("ismustupload"));
            map.put("templateurl", dynamicObject.get("templateurl"));
            map.put("attachname", dynamicObject.get("attachname"));
            map.put("attachurl", dynamicObject.get("attachurl"));
            map.put("submitmsg", dynamicObject.get("submitmsg"));
            list.add(map);
        });
        return list;
    }

    /**
     * 判断岗位是否有在途的申请单
     *
     * @param personId
     * @param standId
     * @return
     */
    public boolean checkCreApplyIsInWorkFlow(Long personId, Long standId) {
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter cerStandFilter = new QFilter("cerstand", "=", standId);
        QFilter cerStatusFilter = new QFilter("cerstatus", "=", CerStatusEnum.CER_IN.getNumber());
        // Returns true if at least one bill for this person and position is still CER_IN; done or
        // terminated bills for the same pair do not count.
        return HELPER.isExists(new QFilter[]{personFilter, cerStandFilter, cerStatusFilter});
    }

    /**
     * 根据权限返回含申请单据
     *
     * @param selectProperties
     * @param infoBo
     * @return
     */
    public DynamicObject[] queryByPermInfo(final String selectProperties, final PermInfoBo infoBo) {
        // Only bills whose activity is at one of these four stages are returned.
        QFilter actvStatusFilter = new QFilter("actvstatus", "in",
                Lists.newArrayList(ActvStatusEnum.QUAL_EXAM.getNumber(),
                        ActvStatusEnum.EXAMINE_ARRANGE.getNumber(),
                        ActvStatusEnum.EXAMINE_EVALUATION.getNumber(),
                        ActvStatusEnum.EXAMINE_RESOLUTION.getNumber()));
        // Business-organisation permission applies to the "org" field and
        // administrative-organisation permission applies to "adminorghis".
        QFilter bosOrgFilter = PremQFilter.getBosOrgQFilter(infoBo, "org");
        QFilter adminOrgFilter = PremQFilter.getAdminOrgQFilter(infoBo, "adminorghis");
        QFilter empFilter = new QFilter("isempcer", "!=", "2");
        // The status list has the single value CER_IN, so only in-progress bills match.
        QFilter statusFilter = new QFilter("cerstatus", "in",
                Stream.of(CerStatusEnum.CER_IN.getNumber()).collect(Collectors.toList()));
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);
        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters, new QFilter[]{actvStatusFilter,
                bosOrgFilter, adminOrgFilter, empFilter, statusFilter, functionQFilter}));
    }

    /**
     * 查询取证中的单据
     *
     * @return
     */
    public DynamicObject[] queryInCerBill() {
        // No permission filter is applied; every in-progress bill is returned with just the listed
        // fields.
        return HELPER.query("id,billno,actvstatus,isoverdue,sla,modifytime", new QFilter[]{
                new QFilter("cerstatus", "=", CerStatusEnum.CER_IN.getNumber())
        });
    }

    /**
     * 获取申请单详情中需要评委评价要素
     *
     * @param applyId
     * @return
     */
    public List<Map<String, Object>> getNeedJudgesEvalItems(final long applyId) {
        // The select string pulls in the position's capability-rank entries and the bill's
        // certification level, which the filtering below depends on.
        DynamicObject applyBill = this.queryById("id,actvstatus,actvchain,instanceid,cerstand.qualicaprankentry," +
                "cerlevel.qualirankinfo,person.number,isselfemp,isempcer,qualstatus,actvid," +
                "selfassstatus,selfassentry,selfassentry.abilityitem,selfassentry.goallevel", applyId);
        // Each early return gives a new empty list when the bill, its rank entries or the matching
        // rows are missing.
        if (applyBill == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> list = new ArrayList<>(16);
        DynamicObjectCollection itemRankEntry = applyBill.getDynamicObjectCollection("cerstand.qualicaprankentry");
        if (CollectionUtils.isEmpty(itemRankEntry)) {
            return new ArrayList<>();
        }
        // The bill is expected to have a certification level, because its id is read without a
        // null check and compared with each row's gradeid.
        Long cerLevelId = applyBill.getDynamicObject("cerlevel").getLong("id");
        // 只保留当前认证等级下需要评委评估的要素
        List<DynamicObject> qualCapList = itemRankEntry.stream().filter(fdata -> (fdata.getLong("gradeid") == cerLevelId.longValue() &&
                fdata.getBoolean("isexaminerassess"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(qualCapList)) {
            return new ArrayList<>();
        }
        // Each kept row becomes a map with only its itemid and itemgradeid.
        for (DynamicObject qualCap : qualCapList) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("itemid", qualCap.get("itemid"));
            map.put("itemgradeid", qualCap.get("itemgradeid"));
            list.add(map);
        }
        return list;
    }
}
