/*
 * Thin wrapper over a helper bound to the appeal collaboration bill entity, caqm_appealcommbill.
 * It offers lookup by id, by appeal id or by caller-built filters, and it creates empty objects,
 * updates data and deletes bills by primary key.
 */
package kd.tdc.caqm.bussiness.domain.appeal.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 申诉协同单
 */
public class AppealCommDomainService {

    /**
     * Static, so one helper is shared by every instance of this service.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_appealcommbill");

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
     * 获取空对象
     *
     * @return
     */
    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }


    /**
     * 根据申诉单id，查询所有申诉协同单
     *
     * @param selectProperties
     * @param id
     * @return
     */
    public DynamicObject[] queryCommByAppealId(String selectProperties, long id) {
        // One appeal can have several collaboration bills, so the result is an array and may be
        // empty.
        QFilter filter = new QFilter("cerappeal", "=", id);
        return HELPER.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 根据过滤器查询
     *
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public DynamicObject[] queryCommByFilters(String selectProperties, QFilter[] qFilters) {
        return HELPER.query(selectProperties, qFilters);
    }

    /**
     * Passes the whole array to the helper in one batch update call.
     */
    public void updateDates(DynamicObject[] dynamicObjects) {
        HELPER.updateDatas(dynamicObjects);
    }

    public void deleteOneById(Object pk) {
        HELPER.deleteOne(pk);
    }

    public void delete(Object[] pks) {
        HELPER.delete(pks);
    }

}
