/*
 * Wraps an HRBaseServiceHelper bound to the caqm_cerexamine examine entity. It exposes reads
 * filtered by schedule (examschedule), application (cerapply), handler or bill number, and passes
 * save, update and delete calls straight through. Several finders differ only in shape: the query
 * variants return arrays, while the queryOne variants return a single record.
 */
package kd.tdc.caqm.bussiness.domain.examine.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamineDomainService {

    /**
     * Static and shared, so every instance reads and writes the same entity through it.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerexamine");

    public Object updateOne(DynamicObject dynObj) {
        return HELPER.updateOne(dynObj);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }

    public DynamicObject queryOne(String selectedProperties, Object pk) {
        return HELPER.queryOne(selectedProperties, pk);
    }

    /**
     * Same examschedule filter as queryExamineEntryInfo, but it takes a primitive long.
     */
    public DynamicObject[] queryByArrangeId(String selectProperties, long arrangeId) {
        QFilter[] filters = new QFilter[]{new QFilter("examschedule", QCP.equals, arrangeId)};
        return HELPER.query(selectProperties, filters);
    }

    public DynamicObject queryOneById(String selectProperties, Object pkId) {
        QFilter[] filters = new QFilter[]{new QFilter("id", QCP.equals, pkId)};
        return HELPER.queryOne(selectProperties, filters);
    }

    /**
     * Takes one application id and returns every examine record of that application as an array;
     * queryDataByApplyIds does the same for a list of ids.
     */
    public DynamicObject[] queryByApplyIds(String selectProperties, Long applyBillId) {
        QFilter idFilter = new QFilter("cerapply", QCP.equals, applyBillId);
        return HELPER.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryDataByApplyIds(String selectProperties, List<Long> applyBillId) {
        QFilter idFilter = new QFilter("cerapply", QCP.in, applyBillId);
        return HELPER.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 根据申请单查询原始的考评信息
     *
     * @param selectProperties 查询字段
     * @param applyId          申请单
     * @return 原始考评信息
     */
    public DynamicObject[] queryOriginalArrayForApply(String selectProperties, long applyId) {
        // Same cerapply equality filter as queryByApplyIds; only the parameter type differs.
        QFilter billNoFilter = new QFilter("cerapply", QCP.equals, applyId);
        return HELPER.query(selectProperties, new QFilter[]{billNoFilter});
    }

    public Object[] save(DynamicObject[] dynObjs) {
        return HELPER.save(dynObjs);
    }

    public Object[] save(DynamicObjectCollection dynObjs) {
        return HELPER.save(dynObjs);
    }

    public void updateDatas(DynamicObject... datas) {
        HELPER.updateDatas(datas);
    }

    public Object saveOne(DynamicObject data) {
        return HELPER.saveOne(data);
    }

    /**
     * 排期页面-根据排期单ID查询排期单中的考评人员信息
     *
     * @param selectProperties 查询字段
     * @param arrangeId        排期单ID
     * @return 排期单中的考评人员信息
     */
    public DynamicObject[] queryExamineEntryInfo(String selectProperties, Long arrangeId) {
        QFilter[] arrangeIdFilter = new QFilter[]{new QFilter("examschedule", QCP.equals, arrangeId)};
        return HELPER.query(selectProperties, arrangeIdFilter);
    }

    /**
     * 根据排期单ID和考评人员查询考评单
     *
     * @param selectProperties 选择字段
     * @param arrangeId        排期单ID
     * @param personId         考评人员ID
     * @return 考评单数据
     */
    public DynamicObject getExamineBillId(String selectProperties, long arrangeId, long personId) {
        QFilter arrangeIdfilter = new QFilter("examschedule", QCP.equals, arrangeId);
        // personId is compared against the handler field, so callers must pass the id that handler
        // stores.
        QFilter personIdfilter = new QFilter("handler", QCP.equals, personId);
        // Both the schedule filter and the handler filter must match; the result is a single
        // record.
        return HELPER.queryOne(selectProperties, new QFilter[]{arrangeIdfilter, personIdfilter});
    }

    /**
     * 删除考评单信息
     *
     * @param examineBills 考评单数据
     */
    public void deleteExamineBills(DynamicObject[] examineBills) {
        HELPER.delete(examineBills);
    }

    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        QFilter billnoFilter = new QFilter("billno", QCP.in, billnos);
        return HELPER.query(selectProperties, new QFilter[]{billnoFilter});
    }

    /**
     * A QFilter[] argument resolves to this overload rather than queryOne(String, Object), because
     * an array type is more specific than Object.
     */
    public DynamicObject queryOne(String selecProperties, QFilter[] qFilters) {
        return HELPER.queryOne(selecProperties, qFilters);
    }

    /**
     * Deletes by primary key, whereas deleteExamineBills takes loaded records.
     */
    public void deleteOne(Object pk) {
        HELPER.deleteOne(pk);
    }

}
