/*
 * Copies each certification-group member's uniquekey from tdcs_certmemberentry onto the examiner
 * rows of arrangements and then of appeal arrangements. Rows are matched through their
 * cergroupviewid and the value is written to exameruk. Each kind is saved only when setUniqueKey
 * reports that member rows were found.
 */
package kd.tdc.caqm.bussiness.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.appeal.service.AppealArrangeDomainService;
import kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService;

public class UpgradeArrangeCerGroupUniqueKeyTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(UpgradeArrangeCerGroupUniqueKeyTask.class);

    /**
     * Both domain services are fetched once from DomainServiceFactory when the class loads and are
     * shared by every run.
     */
    private static final ArrangeDomainService ARRANGE_SERVICE = DomainServiceFactory.getService(ArrangeDomainService.class);
    private static final HRBaseServiceHelper CERMEM_HELPER = new HRBaseServiceHelper("tdcs_certmemberentry");
    private static final AppealArrangeDomainService APPEALARR_SERVICE = DomainServiceFactory.getService(AppealArrangeDomainService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // When no arrangement is found the appeal arrangements are still processed.
        DynamicObject[] arrangeDyObjs = ARRANGE_SERVICE.queryIsCerGroupExamer();
        if (!HRArrayUtils.isEmpty(arrangeDyObjs) && setUniqueKey(arrangeDyObjs)) {
            ARRANGE_SERVICE.save(arrangeDyObjs);
        }
        // Appeal arrangements go through the same setUniqueKey step and are saved through their
        // own service.
        DynamicObject[] appealArrangeDyObjs = APPEALARR_SERVICE.queryIsCerGroupExamer();
        if (HRArrayUtils.isEmpty(appealArrangeDyObjs)) {
            return;
        }
        if (setUniqueKey(appealArrangeDyObjs)) {
            APPEALARR_SERVICE.save(appealArrangeDyObjs);
        }
    }

    private boolean setUniqueKey(DynamicObject[] cerGroupDyObjs) {
        // Gathers the distinct cergroupviewid values from every non-empty examerentity collection
        // across all given records.
        Set<Long> cerGroupEntryIdSet = Arrays.stream(cerGroupDyObjs)
            .filter(d -> HRCollUtil.isNotEmpty(d.getDynamicObjectCollection("examerentity")))
            .flatMap(d -> d.getDynamicObjectCollection("examerentity").stream())
            .map(d -> d.getLong("cergroupviewid")).collect(Collectors.toSet());
        if (HRCollUtil.isEmpty(cerGroupEntryIdSet)) {
            return false;
        }
        List<QFilter> qFiltersList = Lists.newArrayList(new QFilter("id", "in", cerGroupEntryIdSet));
        // One query loads the id and uniquekey of every referenced member row.
        DynamicObject[] cerGroupEntryObjs = CERMEM_HELPER.query("id,uniquekey", qFiltersList.toArray(new QFilter[0]));
        if (HRArrayUtils.isEmpty(cerGroupEntryObjs)) {
            return false;
        }
        // Maps member id to uniquekey; example: rows 101 to "u1" and 102 to "u2" give every
        // examiner row with cergroupviewid 101 the value "u1".
        Map<Long, String> cerGroupPersonMap = Arrays.stream(cerGroupEntryObjs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("uniquekey")));
        for (DynamicObject cerGroupDyObj : cerGroupDyObjs) {
            DynamicObjectCollection collection = cerGroupDyObj.getDynamicObjectCollection("examerentity");
            if(HRCollUtil.isEmpty(collection)){
                continue;
            }
            for (DynamicObject dynamicObject : collection) {
                Long cerGroupId = dynamicObject.getLong("cergroupviewid");
                // Rows whose member was not found or has no uniquekey keep their current exameruk.
                if (cerGroupPersonMap.get(cerGroupId) != null) {
                    dynamicObject.set("exameruk", cerGroupPersonMap.get(cerGroupId));
                }
            }
        }
        // True once any member rows were found, even if no row's value actually changed, so the
        // caller then saves.
        return true;
    }
}
