/*
 * Wraps a helper bound to the appeal review bill entity, caqm_appealexambill. It finds review
 * bills by id, by the arrangement or appeal they belong to, by bill number or by arbitrary
 * filters, and it supplies empty objects for new bills and batch or single updates.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 申诉复核单
 */
public class AppealExamDomainService {

    /**
     * Static, so every instance of this service shares the same helper.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_appealexambill");

    /**
     * 根据id查询（单个id）
     *
     * @param properties
     * @param pk
     * @return
     */
    public DynamicObject queryOneById(String properties, Object pk) {
        return HELPER.queryOne(properties, pk);
    }

    /**
     * 根据安排单id，查询所有申诉复核单
     * @param selectProperties
     * @param arrangeId
     * @return
     */
    public DynamicObject[] queryExamineByArrId(String selectProperties, Long arrangeId) {
        // An arrangement can produce several review bills, so all of them are returned as an
        // array.
        QFilter[] arrangeIdFilter = {new QFilter("cerappealarr", "=", arrangeId)};
        return HELPER.query(selectProperties, arrangeIdFilter);
    }

    /**
     * 根据单据编号查询数据
     * @param selectProperties
     * @param billNo
     * @return
     */
    public DynamicObject[] queryFromBillNoByFilter(String selectProperties, String billNo) {
        // Returns an array even for a bill number; callers take the first element when they expect
        // one bill.
        QFilter[] filters = {new QFilter("billno", "=", billNo)};
        return HELPER.query(selectProperties, filters);
    }

    /**
     * 根据申诉单id，查询所有申诉复核单
     * @param selectProperties
     * @param appealId
     * @return
     */
    public DynamicObject[] queryByAppealId(String selectProperties, long appealId) {
        // The appeal id is a primitive long, so callers cannot pass null.
        QFilter[] filters = {new QFilter("cerappeal", "=", appealId)};
        return HELPER.query(selectProperties, filters);
    }

    /**
     * 获取空对象
     *
     * @return
     */
    public DynamicObject generateEmptyDynamicObject(){
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * 批量更新
     * @param dynamicObjects
     */
    public void updateDates(DynamicObject[] dynamicObjects) {
        HELPER.updateDatas(dynamicObjects);
    }

    public Object updateOne(DynamicObject dynObj){
        return HELPER.updateOne(dynObj);
    }

    /**
     * 根据过滤器查询
     *
     * @param selectProperties
     * @param filters
     * @return
     */
    public DynamicObject[] queryByFilters(String selectProperties, QFilter[] filters) {
        return HELPER.query(selectProperties, filters);
    }
}
