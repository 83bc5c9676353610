/*
 * Queries the appeal handling bill entity, caqm_appealdealbill, for a user's workbench. Each query
 * ANDs fixed status conditions with business-org and admin-org filters and with function and
 * data-rule filters from PremQFilter, all built from the same PermInfoBo. It also looks up a bill
 * by number or by id and updates one bill.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealActvStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.AppealDealStatusEnum;
import kd.tdc.caqm.bussiness.domain.appeal.enums.EmpAppealStatusEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

/**
 * 申诉处理单
 */
public class AppealDealDomainService {

    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_appealdealbill");

    /**
     * 根据用户权限信息查询待提交的申诉处理单
     * @param selectProperties
     * @param infoBo
     * @return
     */
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {
        // Limits the result to bills still waiting to be submitted.
        QFilter statusFilter = new QFilter("dealstatus","=", AppealDealStatusEnum.SUBMIT_NO.getNumber());

        // The org filters target the fields "org" and "adminorghis", so the PermInfoBo restricts
        // by business org and by historical admin org.
        QFilter busOrgFilter = PremQFilter.getBosOrgQFilter(infoBo, "org");
        QFilter adminOrgFilter = PremQFilter.getAdminOrgQFilter(infoBo, "adminorghis");
        // 功能权限
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        // 数据权限
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);

        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters,
                new QFilter[]{statusFilter, busOrgFilter, adminOrgFilter, functionQFilter}));
    }

    /**
     * 查询处于申诉流程中的申诉处理单
     * @param selectProperties
     * @param infoBo
     * @return
     */
    public DynamicObject[] queryAppealDealByProcess(String selectProperties, PermInfoBo infoBo) {
        // A bill counts as in process when its activity is in any of the four stages of handling,
        // arranging, reviewing or resolving.
        QFilter actvStatusFilter = new QFilter("actvstatus","in", Lists.newArrayList(
                AppealActvStatusEnum.APPEAL_DEAL.getNumber(),
                AppealActvStatusEnum.APPEAL_ARRANGE.getNumber(),
                AppealActvStatusEnum.APPEAL_EXAMING.getNumber(),
                AppealActvStatusEnum.APPEAL_RESO.getNumber()
        ));
        // Also requires the grade-bill appeal status "20" from EmpAppealStatusEnum, so a bill in
        // one of those activities but not appealing is excluded.
        QFilter statusFilter = new QFilter("appealstatus","=", EmpAppealStatusEnum.APPEAL_IN.getNumber());

        QFilter bosOrgFilter = PremQFilter.getBosOrgQFilter(infoBo, "org");
        QFilter adminOrgFilter = PremQFilter.getAdminOrgQFilter(infoBo, "adminorghis");
        // 功能权限
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        // 数据权限
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);

        // Data-rule filters come first, and the fixed filters are appended after them, so all
        // conditions apply together.
        return HELPER.query(selectProperties, CommUtils.appendAllFilter(dataRuleQFilters,
                new QFilter[] {actvStatusFilter,statusFilter,bosOrgFilter,adminOrgFilter,functionQFilter}));
    }

    /**
     * 根据单据编号查询处理单据
     * @param selectProperties
     * @param billNo
     * @return
     */
    public DynamicObject queryAppealDealByBillNo(String selectProperties, String billNo) {
        QFilter billNoFilter = new QFilter("billno","=",billNo);
        return HELPER.queryOne(selectProperties, new QFilter[] {billNoFilter});
    }

    public Object updateOne(DynamicObject dynObj) { return HELPER.updateOne(dynObj); }

    public DynamicObject queryOneById(String properties,Long pk) {
        // Filters on id instead of passing pk directly, so a pk with no bill yields no object.
        QFilter filter = new QFilter("id","=",pk);
        return HELPER.queryOne(properties,filter);
    }
}
