/*
 * Loads a single record of the caqm_cerapplybill entity by primary key through one shared helper.
 */
package kd.tdc.caqm.bussiness.domain.selfass.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 资证管理-员工自评
 */
public class EmpSelfDomainService {

    /**
     * Shared by all instances and calls, and bound to this one entity number.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_cerapplybill");

    /**
     *  根据Id返回单据动态实体
     **/
    public DynamicObject queryById(String sp, Long id){

      return   HELPER.queryOne(sp,id);

    }

}
