/*
 * Gives domain code one place to read and write appeal records of the entity named in HELPER, and
 * every method delegates to one shared helper. Reads go by primary key, by a filter built here on
 * id, person or cerapply, or by filters the caller passes in, while writes hand DynamicObjects
 * straight through. The service keeps no state besides the helper, so its methods can be called in
 * any order.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.domain.appeal.enums.EmpAppealStatusEnum;

/**
 * @Description 人员申诉领域服务
 */
public class EmpAppealDomainService {
    /**
     * Static, so every instance of this service shares one helper bound to the same entity name.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerappealbill");

    public Object updateOne(DynamicObject dynObj) {
        return HELPER.updateOne(dynObj);
    }

    public void updateDates(DynamicObject[] dynObj) {
        HELPER.updateDatas(dynObj);
    }

    /**
     * Loads only the listed properties for the record with key pk, unlike queryOne(Object), which
     * takes no property list.
     */
    public DynamicObject queryOneById(String properties, Object pk) {
        return HELPER.queryOne(properties, pk);
    }

    /**
     * 按主键查询人员申诉
     */
    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }

    /**
     * 根据ID查询人员申诉
     */
    public DynamicObject[] queryAppealByIds(String selectProperties, List<Object> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 根据申诉ID查询人员申诉
     */
    public DynamicObject queryAppealById(String selectProperties, Long id) {
        QFilter filter = new QFilter("id", "=", id);
        return HELPER.queryOne(selectProperties, new QFilter[]{filter});
    }

    /**
     * 根据人员ID查询人员申诉
     */
    public DynamicObject[] queryAppealByPersonId(String selectProperties, long personId) {
        QFilter filter = new QFilter("person", "=", personId);
        // Narrows the person's appeals to the four status numbers taken from EmpAppealStatusEnum,
        // so an appeal with any other status is not returned.
        QFilter statusFilter = new QFilter("appealstatus", "in", Lists.newArrayList(
                EmpAppealStatusEnum.SUBMIT_NO.getNumber(), EmpAppealStatusEnum.APPEAL_IN.getNumber(),
                EmpAppealStatusEnum.APPEAL_DONE.getNumber(), EmpAppealStatusEnum.APPEAL_TERMINATE.getNumber()));
        return HELPER.query(selectProperties, new QFilter[]{filter, statusFilter});
    }

    /**
     * 根据认证申请ID查询人员申诉，按创建时间倒序
     */
    public DynamicObject[] queryAppealByApplybillId(String selectProperties, long applyId) {
        QFilter applyIdFilter = new QFilter("cerapply", "=", applyId);
        // Sorted newest first by createtime, so index 0 is the latest appeal for that application.
        return HELPER.query(selectProperties, new QFilter[]{applyIdFilter},"createtime desc");
    }

    /**
     * 通用方法按条件查询人员申诉
     */
    public DynamicObject[] queryAppealByFilters(String selectProperties, QFilter[] qFilters) {
        return HELPER.query(selectProperties, qFilters);
    }
}
