/*
 * Loads capability items, capability groups and item level rows by id through
 * BusinessDataServiceHelper, with item queries ordered by number ascending.
 */
package kd.tdc.caqm.bussiness.application.external;

import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HbssApplicationService {

    public DynamicObject[] queryItemMsg(Set<Long> itemIds) {
        // The default field list covers the item's group and rank scheme names, boid, sourcevid
        // and type, plus the leftentryentity rows with their grouprankname, groupsubdescription
        // and groupsubdefinition fields.
        return BusinessDataServiceHelper.load("hbss_capacityitem",
                "id,group.name,name,caprankscheme.name,boid,sourcevid,"
                        + "leftentryentity,leftentryentity.grouprankname,"
                        + "leftentryentity.groupsubdescription,leftentryentity.groupsubdefinition,type",
                new QFilter[] { new QFilter("id", "in", itemIds) }, "number asc");
    }

    /**
     * Same item query with a field list chosen by the caller; the number asc order is kept.
     */
    public DynamicObject[] queryItemMsg(String selectProperties, Collection<Long> itemIds) {
        return BusinessDataServiceHelper.load("hbss_capacityitem",
                selectProperties,
                new QFilter[] { new QFilter("id", "in", itemIds) }, "number asc");
    }

    public DynamicObject[] queryGroupMsg(Set<Long> groupIds) {
        return BusinessDataServiceHelper.load("hbss_capacitygroup",
                "id,name",
                new QFilter[] { new QFilter("id", "in", groupIds) });
    }

    /**
     * Item levels are read from hbss_capaitementry by their own ids, with no ordering.
     */
    public DynamicObject[] queryItemLevels(String selectProperties, Collection<Long> itemLevelIds) {
        return BusinessDataServiceHelper.load("hbss_capaitementry",
                selectProperties,
                new QFilter[] { new QFilter("id", "in", itemLevelIds) });
    }

}
