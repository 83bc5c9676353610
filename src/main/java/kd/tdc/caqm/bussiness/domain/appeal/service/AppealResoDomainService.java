/*
 * Wraps a helper bound to the appeal resolution bill entity, caqm_appealresobill. It finds
 * resolution bills by id, by a list of application ids, or by the arrangement or appeal they
 * belong to, and it creates, updates and deletes them. Lookups by arrangement or appeal return one
 * object, while lookups by application id return an array.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 申诉决议单
 */
public class AppealResoDomainService {

    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_appealresobill");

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
     * 根据申请单id集合查询对应的所有决议单
     * @param selectProperties
     * @param applyBillId
     * @return
     */
    public DynamicObject[] queryDataByApplyIds(String selectProperties, List<Long> applyBillId) {
        // Returns the resolution bills of all given applications together in one array, without
        // grouping them by application.
        QFilter idFilter = new QFilter("cerapply", "in", applyBillId);
        return HELPER.query(selectProperties, new QFilter[] {idFilter});
    }

    /**
     * 根据安排单ID查询决议单
     * @param selectProperties
     * @param arrangeId
     * @return
     */
    public DynamicObject queryResoByArrId(String selectProperties, Long arrangeId) {
        // Uses queryOne, so it expects at most one resolution bill per arrangement.
        QFilter[] arrangeIdFilter = {new QFilter("cerappealarr", "=", arrangeId)};
        return HELPER.queryOne(selectProperties, arrangeIdFilter);
    }

    /**
     * 根据申诉单ID查询决议单
     * @param selectProperties
     * @param appealId
     * @return
     */
    public DynamicObject queryResoByAppealId(String selectProperties, Long appealId) {
        // Filters on the appeal field cerappeal, despite the local name arrangeIdFilter.
        QFilter[] arrangeIdFilter = {new QFilter("cerappeal", "=", appealId)};
        return HELPER.queryOne(selectProperties, arrangeIdFilter);
    }

    /**
     * 获取空的决议单对象
     * @return
     */
    public DynamicObject generateEmptyDynamicObject(){
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * 批量更新决议单
     * @param dynamicObjects
     */
    public void updateDates(DynamicObject[] dynamicObjects){
        HELPER.updateDatas(dynamicObjects);
    }

    /**
     * 更新单个决议单数据
     * @param dynamicObject
     */
    public void updateDate(DynamicObject dynamicObject){
        HELPER.updateOne(dynamicObject);
    }

    /**
     * 删除决议单
     * @param resoBill
     */
    public void deleteResoBill(DynamicObject resoBill) {
        // Passes the loaded bill object itself, not its id, to the helper's deleteOne.
        HELPER.deleteOne(resoBill);
    }
}
