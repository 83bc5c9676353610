/*
 * Loads, updates and deletes records of the "caqm_assessform" entity through one shared static
 * helper; the static queryOne chooses between a full load and a field-limited query.
 */
package kd.tdc.caqm.bussiness.domain.assessform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>评估&打分表领域相关服务接口
 */
public class AssessFormDomainService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_assessform");
    
    public static DynamicObject queryOne(final String selectFields, QFilter[] qFilters) {
	// An empty field list loads the whole object through loadDynamicObject; otherwise only the
	// listed fields are queried.
	if (HRStringUtils.isEmpty(selectFields)) {
	    return HELPER.loadDynamicObject(qFilters);
	}
	return HELPER.queryOne(selectFields, qFilters);
    }
    
    
    public DynamicObject queryOne(final Object pk) {
        return HELPER.queryOne(pk);
    }

    public void deleteOne(final Object pk) {
        HELPER.deleteOne(pk);
    }

    public Object updateOne(final DynamicObject dynObj) {
        return HELPER.updateOne(dynObj);
    }

}
