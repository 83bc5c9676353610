/*
 * Wraps an HRBaseServiceHelper bound to the caqm_cerresolution resolution entity. It offers
 * lookups by application (cerapply), schedule (examschedule), bill number or primary key, and
 * passes save, update and delete calls straight through.
 */
package kd.tdc.caqm.bussiness.domain.examine.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ResolutionDomainService {

    /**
     * Static and shared by every instance of this service.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerresolution");

    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * Single-record form of the cerapply lookup; queryDataByApplyIds returns all records for a
     * list of applications.
     */
    public DynamicObject queryByApplyIds(String selectProperties, Long applyBillId) {
        QFilter idFilter = new QFilter("cerapply", QCP.equals, applyBillId);
        return HELPER.queryOne(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryDataByApplyIds(String selectProperties, List<Long> applyBillId) {
        QFilter idFilter = new QFilter("cerapply", QCP.in, applyBillId);
        return HELPER.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectedProperties, Object pk) {
        return HELPER.queryOne(selectedProperties, pk);
    }

    /**
     * Filters on cerapply equal to the given id, like queryByApplyIds, but returns an array.
     */
    public DynamicObject[] queryDatasByBillNo(String selectProperties, long applyId) {
        return HELPER.query(selectProperties, new QFilter[]{new QFilter("cerapply", QCP.equals, applyId)});
    }

    public Object saveOne(DynamicObject dynObjs) {
        return HELPER.saveOne(dynObjs);
    }

    public void updateDatas(DynamicObject... datas) {
        HELPER.updateDatas(datas);
    }

    public void updateOne(DynamicObject data) {
        HELPER.updateOne(data);
    }

    /**
     * 排期页面-根据排期单ID查询决议单
     *
     * @param selectProperties 查询字段
     * @param arrangeId        排期单ID
     * @return 决议单
     */
    public DynamicObject queryResoluteInfo(String selectProperties, Long arrangeId) {
        QFilter arrangeIdFilter = new QFilter("examschedule", QCP.equals, arrangeId);
        // Reads a single resolution for the schedule through queryOne with one examschedule
        // filter.
        return HELPER.queryOne(selectProperties, arrangeIdFilter);
    }

    public void deleteResoBill(DynamicObject resoBill) {
        // Passes the whole record to deleteOne, whereas deleteOne below takes a primary key.
        HELPER.deleteOne(resoBill);
    }

    public DynamicObject[] querySlaByBillno(String selectProperties, List<String> billnos) {
        QFilter billnoFilter = new QFilter("billno", QCP.in, billnos);
        return HELPER.query(selectProperties, new QFilter[]{billnoFilter});
    }

    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }

    public void deleteOne(Object pk) {
        HELPER.deleteOne(pk);
    }

}
