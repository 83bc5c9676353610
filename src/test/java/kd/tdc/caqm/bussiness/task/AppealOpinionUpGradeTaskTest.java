/*
 * Runs AppealOpinionUpGradeTask once over seeded apply bills, resolutions, appeal resolutions and
 * process records, then reads each record back. Records point to the apply bill by its id in
 * applyid, while resolutions point to it through cerapply. Only records with a blank opinion are
 * picked up, and a blank source opinion leaves the record's value as it was.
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
 * The scheduled copy of resolution and appeal resolution opinions onto certification records.
 */
public class AppealOpinionUpGradeTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void blankOpinionsAreFilledFromTheResolutions() {
        DynamicObject a1 = save("caqm_cerapplybill", "billno", "A1");
        DynamicObject a2 = save("caqm_cerapplybill", "billno", "A2");
        DynamicObject a3 = save("caqm_cerapplybill", "billno", "A3");
        save("caqm_cerresolution", "cerapply", a1, "opinion", "agreed");
        save("caqm_cerresolution", "cerapply", a2, "opinion", "");
        save("caqm_appealresobill", "cerapply", a2, "opinion", "appeal upheld");
        save("caqm_cerresolution", "cerapply", a3, "opinion", "other");
        // r1 has both opinions empty and no appeal resolution, so it gets the resolution's opinion
        // while its appeal opinion stays empty.
        DynamicObject r1 = save("tdcs_cerprocessrecord", "applyid", a1.getLong("id"), "ceropinion", "", "appealopinion", "", "isappeal", "0");
        // r2's appeal opinion is only a space, which counts as blank; its resolution opinion is
        // empty, so ceropinion keeps "kept" while the appeal opinion is filled.
        DynamicObject r2 = save("tdcs_cerprocessrecord", "applyid", a2.getLong("id"), "ceropinion", "kept", "appealopinion", " ", "isappeal", "1");
        DynamicObject r3 = save("tdcs_cerprocessrecord", "applyid", a3.getLong("id"), "ceropinion", "done", "appealopinion", "", "isappeal", "0");

        new AppealOpinionUpGradeTask().execute(RequestContext.get(), null);

        assertEquals("agreed", read(r1).getString("ceropinion"));
        assertEquals("", read(r1).getString("appealopinion"));
        assertEquals("kept", read(r2).getString("ceropinion"), "an empty resolution opinion keeps the record's");
        assertEquals("appeal upheld", read(r2).getString("appealopinion"));
        assertEquals("done", read(r3).getString("ceropinion"), "a record with opinions is not selected");
    }

    private static DynamicObject read(DynamicObject record) {
        // Re-reads by id, so the assertions see the values the task saved rather than the
        // in-memory object.
        return new HRBaseServiceHelper("tdcs_cerprocessrecord").queryOne(null, record.getLong("id"));
    }
}
