/*
 * Passes rank-scheme record and entry queries straight to a shared static domain service, loading
 * only the requested properties of the record or entry with the given id.
 */
package kd.tdc.caqm.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.qualification.RankSchemeDomainService;

public class RankSchemeApplicationService {
    private static final RankSchemeDomainService RANKSCHEME_SERVICE = DomainServiceFactory.getService(RankSchemeDomainService.class);

    public DynamicObject queryById(String properties, Long id) {
        return RANKSCHEME_SERVICE.queryById(properties,id);
    }

    public DynamicObject queryEntryByEntryId(String properties, Long entryId) {
        return RANKSCHEME_SERVICE.queryEntryByEntryId(properties,entryId);
    }
}
