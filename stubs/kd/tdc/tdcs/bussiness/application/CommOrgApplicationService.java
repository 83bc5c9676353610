// Stand-in for the platform class kd.tdc.tdcs.bussiness.application.CommOrgApplicationService: cert groups from the store.
package kd.tdc.tdcs.bussiness.application;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Committee organisation service of tdcs over tdcs_certgroup records {number, status, enable,
 * certcentry: rows {membername, membernumber, userstatus, isemp, boentryid}}.
 */
public class CommOrgApplicationService {

    public DynamicObject[] queryCerGroupByAnyFilter(String selectProperties, List<QFilter> filters) {
        return new HRBaseServiceHelper("tdcs_certgroup").query(selectProperties, filters.toArray(new QFilter[0]));
    }
}
