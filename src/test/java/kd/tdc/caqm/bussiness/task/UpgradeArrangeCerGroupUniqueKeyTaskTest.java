/*
 * Runs UpgradeArrangeCerGroupUniqueKeyTask over examiner rows of exam and appeal arrangements and
 * reads back exameruk. Each row names a certification group member entry by id in cergroupviewid,
 * and the task copies that entry's uniquekey into the row. Only arrangements with a group set are
 * touched, and a row whose member id matches no entry keeps its key.
 */
package kd.tdc.caqm.bussiness.task;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The scheduled copy of certification group member unique keys onto examiner rows.
 */
public class UpgradeArrangeCerGroupUniqueKeyTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void examinerRowsOfGroupArrangementsGetTheMemberKey() {
        DynamicObject group = save("tdcs_cergroup", "number", "G1");
        DynamicObject member = save("tdcs_certmemberentry", "uniquekey", "UK-7");
        DynamicObject other = save("tdcs_certmemberentry", "uniquekey", "UK-8");
        DynamicObject arrange = arrangement("caqm_examschedule", "cergroup", group, member, "");
        // This arrangement has no group, so its row stays empty even though its member exists.
        DynamicObject noGroup = arrangement("caqm_examschedule", "cergroup", null, other, "");
        // The existing key "old" is overwritten, so rows are updated whether or not their key is
        // blank.
        DynamicObject appeal = arrangement("caqm_appealarrange", "appealgroup", group, other, "old");
        // Member id 404 matches no saved entry.
        DynamicObject unknown = arrangement("caqm_appealarrange", "appealgroup", group, null, "old");

        new UpgradeArrangeCerGroupUniqueKeyTask().execute(RequestContext.get(), null);

        assertEquals("UK-7", key("caqm_examschedule", arrange));
        assertEquals("", key("caqm_examschedule", noGroup));
        assertEquals("UK-8", key("caqm_appealarrange", appeal));
        assertEquals("old", key("caqm_appealarrange", unknown), "a row whose member is gone keeps its key");
    }

    @Test
    void appealArrangementsAreKeyedWhenNoArrangementHasAGroup() {
        DynamicObject member = save("tdcs_certmemberentry", "uniquekey", "UK-9");
        // No exam arrangement exists here, and the appeal arrangement is still keyed, so the
        // appeal pass does not depend on exam arrangements having groups.
        DynamicObject appeal = arrangement("caqm_appealarrange", "appealgroup", save("tdcs_cergroup", "number", "G2"), member, "");

        new UpgradeArrangeCerGroupUniqueKeyTask().execute(RequestContext.get(), null);

        assertEquals("UK-9", key("caqm_appealarrange", appeal));
    }

    private static DynamicObject arrangement(String entity, String groupField, DynamicObject group, DynamicObject member, String key) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject bill = helper.generateEmptyDynamicObject();
        // The group is stored as its raw id under the field name plus "_id", or 0 when there is
        // none.
        bill.set(groupField + "_id", group == null ? 0L : group.getLong("id"));
        DynamicObject row = bill.getDynamicObjectCollection("examerentity").addNew();
        // The arrangement form keeps the member entry id as text.
        row.set("cergroupviewid", member == null ? "404" : String.valueOf(member.getLong("id")));
        row.set("exameruk", key);
        helper.saveOne(bill);
        return bill;
    }

    private static String key(String entity, DynamicObject bill) {
        // Loads only examerentity and reads its first row, the single row arrangement() creates.
        return new HRBaseServiceHelper(entity).queryOne("examerentity", bill.getLong("id"))
                .getDynamicObjectCollection("examerentity").get(0).getString("exameruk");
    }
}
