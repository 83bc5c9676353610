/*
 * Reads and writes the tdcs_cerprocessrecord entity through one static HRBaseServiceHelper. Each
 * method turns its arguments into QFilter conditions and hands them, along with the caller's
 * comma-separated property list, to a query, isExists, save or update call on that helper. The
 * class keeps no state of its own, so instances are interchangeable. The empty-object factory and
 * saveOne are used together: callers fill the object from generateEmptyDynamicObject and then
 * persist it.
 */
package kd.tdc.caqm.bussiness.domain.audit.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 过程资料操作
 */

public class RecordDomainService {
    /**
     * This shared helper fixes the entity that every method in the class reads and writes.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tdcs_cerprocessrecord");


    /**
     * Filters on the employee field, and orderBys is passed through as the helper's sort clause.
     */
    public DynamicObject[] queryRecordByEmpId(String properties, Long employeeId, String orderBys) {
        QFilter[] qFilters = {new QFilter("employee", "=", employeeId)};
        return HELPER.query(properties, qFilters, orderBys);
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 无意见的过程资料集合
     * @Param [selectProperties]
     */
    public DynamicObject[] queryNoOpinionRecoredData(String selectProperties) {
        // The combined filter is ceropinion = " " OR (appealopinion = " " AND isappeal != "0"). A
        // record whose ceropinion is a single space is returned whatever its appeal fields hold. A
        // record with an appeal opinion of " " is returned only when isappeal differs from "0".
        QFilter ceropinionFilter = new QFilter("ceropinion", "=", " ");
        QFilter appealopinionFilter = new QFilter("appealopinion", "=", " ");
        QFilter isappealFilter = new QFilter("isappeal", "!=", "0");
        QFilter appeal = appealopinionFilter.and(isappealFilter);
        QFilter totalFilter = ceropinionFilter.or(appeal);
        DynamicObject[] dynamicObjects = HELPER.query(selectProperties, new QFilter[]{totalFilter});
        return dynamicObjects;
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 根据人员id查询过程资料
     * @Param [properties, personId]
     */
    public DynamicObject[] queryRecordByPersonId(String properties, Long personId) {
        QFilter[] qFilters = {new QFilter("person", "=", personId)};
        return HELPER.query(properties, qFilters);
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 根据任职人员ID查询过程资料
     * @Param [properties, employeeId]
     */
    public DynamicObject[] querypPassRecordByEmpId(String properties, Long employeeId) {
        // Same employee filter as queryRecordByEmpId, but with no sort clause, so the row order is
        // left to the query.
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        return HELPER.query(properties, new QFilter[]{personFilter});
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 根据人员ID查询过程资料
     * @Param [properties, personId]
     */
    public DynamicObject[] querypPassRecordByPersonId(String properties, Long personId) {
        QFilter personFilter = new QFilter("person", "=", personId);
        return HELPER.query(properties, new QFilter[]{personFilter});
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject
     * @Description 根据标准申请ID查询过程资料
     * @Param [properties, applyId]
     */
    public DynamicObject querypRecordByApplyId(String properties, Long applyId) {
        //查询字符相等的数据
        QFilter personFilter = new QFilter("applyid", "=", String.valueOf(applyId));
        // applyid is compared with the string form of the id, so 123L is matched as "123".
        // queryOne returns a single object rather than an array.
        return HELPER.queryOne(properties, new QFilter[]{personFilter});
    }


    /**
     * @return java.lang.Object
     * @Description 保存
     * @Param [dynamicObject]
     */
    public Object saveOne(DynamicObject dynamicObject) {
        return HELPER.saveOne(dynamicObject);
    }

    /**
     * @return java.lang.Object
     * @Description 更新
     * @Param [dynamicObject]
     */
    public Object updateOne(DynamicObject dynamicObject) {
        return HELPER.updateOne(dynamicObject);
    }

    /**
     * @param dynamicObject
     * @return void
     * @Description 批量更新
     */
    public void updateDates(DynamicObject[] dynamicObject) {
        HELPER.updateDatas(dynamicObject);
    }

    /**
     * Produces a new object of this entity that is not yet saved, for callers to fill before
     * calling saveOne.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * @return boolean
     * @Description 检测证书申请是否重复提交
     * @Param [personId, standId, levelId]
     */
    public boolean checkCreApplyIsRepeatSubmit(long personId, long standId, long levelId) {
        // Returns true when a record already exists for the same person, standard and level with
        // isenable "1". All four conditions are passed together in one filter array, and a
        // disabled record with the same three ids does not count.
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter cerStandFilter = new QFilter("cerstandid", "=", standId);
        QFilter cerLevelFilter = new QFilter("cerlevelid", "=", levelId);
        QFilter isEnableFilter = new QFilter("isenable", "=", "1");
        return HELPER.isExists(new QFilter[]{personFilter, cerStandFilter, cerLevelFilter, isEnableFilter});

    }
    
	/**
	 * Passes caller-built filters straight through, with no conditions added.
	 */
	public DynamicObject[] queryRecordByFilters(String properties, QFilter[] qFilters) {
		return HELPER.query(properties, qFilters);
	}
}
