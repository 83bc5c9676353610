/*
 * Runs UpGradeStandardDataTask over saved qualification standards and checks which defaults it
 * writes and which values it keeps. A three-level capacity group chain, plus an unrelated top
 * group, lets the root group and inherit path be derived from the group of the rank entry's item.
 * One standard lacks every value, one has all of them set, and one differs only by a whitespace
 * path, so the test covers both filling and keeping.
 */
package kd.tdc.caqm.bussiness.task;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The scheduled default filling of qualification standards.
 */
public class UpGradeStandardDataTaskTest {

    /**
     * Used both to save standards in standard() and to re-read them after the task.
     */
    private static final HRBaseServiceHelper STANDARDS = new HRBaseServiceHelper("caqm_qualistandard");

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void defaultsRootGroupAndPathAreFilledAndOtherFieldsKept() {
        // parentdim_id links each level: top has none, mid points to top, and leaf points to mid.
        DynamicObject top = group("1 top", null);
        DynamicObject mid = group("2 mid", top);
        DynamicObject leaf = group("3 leaf", mid);
        // An unrelated top group; the expected root is still top, so the root comes from the
        // item's chain, not from any top group in the store.
        group("0 other", null);
        DynamicObject item = new HRBaseServiceHelper("hbss_capacityitem").generateEmptyDynamicObject();
        item.set("group", leaf);
        new HRBaseServiceHelper("hbss_capacityitem").saveOne(item);
        // No chosen group, no assess form, an empty limit flag, no root and an empty path, so
        // every default is expected here.
        DynamicObject bare = standard(null, null, "", item.getLong("id"), null, "");
        DynamicObject assessForm = new HRBaseServiceHelper("caqm_assessform").generateEmptyDynamicObject();
        new HRBaseServiceHelper("caqm_assessform").saveOne(assessForm);
        DynamicObject done = standard(top, assessForm, "0", item.getLong("id"), mid, "x-y");
        DynamicObject spaced = standard(top, assessForm, "0", item.getLong("id"), mid, " ");

        new UpGradeStandardDataTask().execute(RequestContext.get(), null);

        DynamicObject stored = STANDARDS.queryOne(null, bare.getLong("id"));
        // The default chosen group and assess form ids are checked as the literal values the task
        // writes.
        assertEquals(1030L, stored.getDynamicObjectCollection("choosedgroup").get(0).getLong("fbasedataid"));
        DynamicObject require = stored.getDynamicObjectCollection("qualirequireentity").get(0);
        assertEquals(1849209029419659264L, require.getLong("assessform_id"));
        assertEquals("1", require.getString("islimitexdate"));
        // qualirankinfoid 7 from standard() survives, so existing row values are kept while blank
        // ones are filled.
        assertEquals(7L, require.getLong("qualirankinfoid"));
        DynamicObject rank = stored.getDynamicObjectCollection("qualicaprankentry").get(0);
        assertEquals(top.getLong("id"), rank.getLong("rootgroup_id"));
        // The path joins ids from root to leaf with '-', so ids 1, 2 and 3 would give 1-2-3.
        assertEquals(top.getLong("id") + "-" + mid.getLong("id") + "-" + leaf.getLong("id"), rank.getString("groupinheritpath"));
        // Both assess flags are switched on, though standard() saved them false.
        assertTrue(rank.getBoolean("isselfassess") && rank.getBoolean("isexaminerassess"));
        assertEquals(8L, rank.getLong("gradeid"));

        // A standard with chosen group, assess form, limit flag 0, root and path already set keeps
        // all of them, including its false isselfassess.
        DynamicObject untouched = STANDARDS.queryOne(null, done.getLong("id"));
        assertEquals(top.getLong("id"), untouched.getDynamicObjectCollection("choosedgroup").get(0).getLong("fbasedataid"));
        assertEquals("0", untouched.getDynamicObjectCollection("qualirequireentity").get(0).getString("islimitexdate"));
        assertEquals("x-y", untouched.getDynamicObjectCollection("qualicaprankentry").get(0).getString("groupinheritpath"));
        assertTrue(!untouched.getDynamicObjectCollection("qualicaprankentry").get(0).getBoolean("isselfassess"));
        // A whitespace-only path is replaced by the same path the bare standard got.
        assertEquals(rank.getString("groupinheritpath"), STANDARDS.queryOne(null, spaced.getLong("id"))
                .getDynamicObjectCollection("qualicaprankentry").get(0).getString("groupinheritpath"), "a blank path is filled");
    }

    private static DynamicObject group(String number, DynamicObject parent) {
        // A null parent is saved as parentdim_id 0, which ends the chain at a top group.
        return save("hbss_capacitygroup", "number", number, "name", number, "parentdim_id", parent == null ? 0L : parent.getLong("id"));
    }

    private static DynamicObject standard(DynamicObject chosen, DynamicObject assessForm, String limit, long itemId,
                                          DynamicObject root, String path) {
        DynamicObject standard = STANDARDS.generateEmptyDynamicObject();
        // choosedgroup is replaced with a fresh collection, which stays empty when chosen is null.
        MulBasedataDynamicObjectCollection groups = new MulBasedataDynamicObjectCollection();
        if (chosen != null) {
            groups.addNew().set("fbasedataid", chosen);
        }
        standard.set("choosedgroup", groups);
        DynamicObject require = standard.getDynamicObjectCollection("qualirequireentity").addNew();
        // A missing assess form is saved as id 0.
        require.set("assessform_id", assessForm == null ? 0L : assessForm.getLong("id"));
        require.set("islimitexdate", limit);
        require.set("qualirankinfoid", 7L);
        DynamicObject rank = standard.getDynamicObjectCollection("qualicaprankentry").addNew();
        rank.set("itemid", itemId);
        rank.set("gradeid", 8L);
        rank.set("rootgroup_id", root == null ? 0L : root.getLong("id"));
        rank.set("groupinheritpath", path);
        rank.set("isselfassess", false);
        rank.set("isexaminerassess", false);
        STANDARDS.saveOne(standard);
        return standard;
    }
}
