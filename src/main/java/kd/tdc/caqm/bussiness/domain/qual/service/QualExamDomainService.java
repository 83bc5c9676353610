/*
 * Reads and saves caqm_qualexamine records through one shared HRBaseServiceHelper. queryByPermInfo
 * builds its query from the pending status, the current user as handler, and function and
 * data-rule filters that PremQFilter derives from the caller's PermInfoBo. querySlaByBillno
 * fetches records by bill number. updateDates writes the given objects back.
 */
package kd.tdc.caqm.bussiness.domain.qual.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.qual.QualExamStatusEnum;
import kd.tdc.caqm.bussiness.domain.workbench.service.PremQFilter;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;
import kd.tdc.caqm.common.utils.CommUtils;

public class QualExamDomainService {

    /**
     * The constant declare HR Base Service Helper
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_qualexamine");

    /**
     * Saves the passed objects through the shared helper of caqm_qualexamine.
     */
    public void updateDates(DynamicObject[] dynObjs) {
        HELPER.updateDatas(dynObjs);
    }

    /**
     * 查询当前用户待审查且有权限的数据
     */
    public DynamicObject[] queryByPermInfo(String selectProperties, PermInfoBo infoBo) {

        QFilter statusFilter = new QFilter("qualstatus", "=", QualExamStatusEnum.QUALEXAM_NO.getNumber());
        // qualhandlers is multi-valued, so its fbasedataid is matched with "in" against the
        // current user id, selecting records where that user is one of the handlers.
        QFilter handlerFilter = new QFilter("qualhandlers.fbasedataid", "in", RequestContext.get().getCurrUserId());
        QFilter functionQFilter = PremQFilter.getFunctionQFilter(infoBo);
        List<QFilter> dataRuleQFilters = PremQFilter.getDataRuleQFilter(infoBo);

        // The data-rule list and the three fixed filters are merged by CommUtils.appendAllFilter
        // into one filter array.
        return HELPER.query(selectProperties,
                CommUtils.appendAllFilter(dataRuleQFilters, new QFilter[]{statusFilter, handlerFilter, functionQFilter}));

    }


    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        QFilter billnoFilter = new QFilter("billno", "in", billnos);
        // Returns only records whose billno is in the given list.
        return HELPER.query(selectProperties, new QFilter[]{billnoFilter});
    }


}
