/*
 * Forwards single-record and id-list material queries to the material domain service, which is
 * resolved once when the class loads.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.database.service.MaterialDomainService;

public class MaterialApplicationService {
    private static final MaterialDomainService MATERIAL_SERVICE = DomainServiceFactory.getService(MaterialDomainService.class);
    
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return MATERIAL_SERVICE.queryOne(selectProperties, pkId);
    }

    /**
     * Fetches the selected properties for all the listed ids in one call.
     */
    public DynamicObject[] queryDatasByFilter(String selectProperties, List<Long> ids) {
        return MATERIAL_SERVICE.queryDatasByFilter(selectProperties, ids);
    }
    
}
