/*
 * Reads caqm_cermaterial records by id through one static helper, either as a single record or as
 * a filtered batch.
 */
package kd.tdc.caqm.bussiness.domain.database.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MaterialDomainService {
	
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cermaterial");
	
	public DynamicObject queryOne(String selectProperties,Object pkId) {
        // An "in" filter wraps the single pkId, so the helper's queryOne receives one filter.
        QFilter qFilter = new QFilter("id","in",pkId);
        return HELPER.queryOne(selectProperties,qFilter);
    }
	
	public DynamicObject[] queryDatasByFilter(String selectProperties, List<Long> ids){
		
		// Keeps only the rows whose iscurrentversion is "1", so ids belonging to non-current
		// versions are missing from the returned array.
		QFilter[] filters = {new QFilter("id","in",ids), new QFilter("iscurrentversion","=","1")};
		return HELPER.query(selectProperties, filters);
	}
	
}
