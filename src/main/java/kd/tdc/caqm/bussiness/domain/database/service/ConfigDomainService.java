/*
 * Reads the caqm_config entity through a shared helper. queryByPk returns one object chosen only
 * by the caller's filters, because it takes no key argument of its own.
 */
package kd.tdc.caqm.bussiness.domain.database.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 配置操作
 */
public class ConfigDomainService {


    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("caqm_config");

    public DynamicObject queryByPk(String selectProperties, QFilter[] filters) {
        return HELPER.queryOriginalOne(selectProperties, filters);
    }
}
