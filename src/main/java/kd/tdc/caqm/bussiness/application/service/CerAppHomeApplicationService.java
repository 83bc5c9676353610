/*
 * Thin application layer for the certificate app home page. One method writes row maps into a form
 * entry through the common utility. The other hands a number-link click to the shared domain
 * service, which returns the list page parameters to open for the given entity and status list.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.workbench.service.CerAppHomeDomainService;
import kd.tdc.caqm.bussiness.utils.CommonUtils;

public class CerAppHomeApplicationService {
    /**
     * Resolved once when the class loads and shared by all instances.
     */
    private static final CerAppHomeDomainService APPHOME_SERVICE = DomainServiceFactory.getService(CerAppHomeDomainService.class);

    public CerAppHomeApplicationService() {
    }

    public void setDataForEntry(IFormView view, String entryName, String[] fields, List<Map<String, Object>> mapList) {
        CommonUtils.setDataForEntry(view, entryName, fields, mapList);
    }

    public ListShowParameter showNumHyperClick(String entityName, Map<String, Object> customMap, List<String> cerStatusList, IFormView view) {
        return APPHOME_SERVICE.showNumHyperClick(entityName, customMap, cerStatusList, view);
    }
}
