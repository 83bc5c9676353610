/*
 * Loads one caqm_cermessconfig record by primary key through a shared helper, fetching only the
 * properties the caller names.
 */
package kd.tdc.caqm.bussiness.domain.database.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessConfigDomainService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cermessconfig");

    public DynamicObject query(String selectProperties,Long pkId){
        return HELPER.queryOne(selectProperties,pkId);
    }

}
