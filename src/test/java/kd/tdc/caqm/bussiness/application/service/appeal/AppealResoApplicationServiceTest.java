/*
 * Covers the appeal resolution service. generateDy builds and saves a resolution bill from an
 * arrangement, with one item row for each examiner-assessed item on the arrangement's level.
 * triger records the pass rate and examination count from review results and messages the handler.
 * The detail label shows only for a completed resolution. arrangement() seeds a standard with four
 * rank rows and returns the arrangement re-read with the fields the service reads.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static kd.tdc.caqm.bussiness.TestSeed.row;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * The appeal resolution bill, built from the arrangement and triggered from the review results.
 */
public class AppealResoApplicationServiceTest {

    private final AppealResoApplicationService service = ServiceFactory.getService(AppealResoApplicationService.class);

    @BeforeEach
    void reset() {
        clearStore(7L);
    }

    /** An arrangement of a per-item resolution ("20") on a standard whose level has two examiner-assessed items. */
    private DynamicObject arrangement() {
        DynamicObject level = save("caqm_qualirankinfo", "name", "L2");
        DynamicObject other = save("caqm_qualirankinfo", "name", "L3");
        DynamicObject stand = new HRBaseServiceHelper("caqm_qualistandard").generateEmptyDynamicObject();
        DynamicObjectCollection ranks = stand.getDynamicObjectCollection("qualicaprankentry");
        // Columns are level, examiner-assessed flag and item id. Only 501 and 503 both sit on the
        // arrangement's level and are assessed by examiners: 502 fails on the flag and 504 on the
        // level.
        Object[][] rows = {{level, true, 501L}, {level, false, 502L}, {level, true, 503L}, {other, true, 504L}};
        for (Object[] r : rows) {
            row(ranks, "gradeid", ((DynamicObject) r[0]).getLong("id"), "isexaminerassess", r[1], "itemid", r[2]);
        }
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(stand);
        DynamicObject person = save("hrpi_person", "name", "Ann");
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1", "person", person, "cerstand", stand, "cerlevel", level);
        DynamicObject appeal = save("caqm_cerappealbill", "billno", "AP-1", "person", person, "cerapply", apply);
        save("caqm_appealarrange", "billno", "AP-1", "person", person, "cerapply", apply, "cerappeal", appeal,
                "cerstand", stand, "cerlevel", level, "resocontent", "20", "instanceid", 99L);
        return new HRBaseServiceHelper("caqm_appealarrange").queryOne("id,billno,person,cerapply,cerappeal,org,actvid,"
                + "instanceid,cerstand,cerlevel,resocontent", new QFilter[]{new QFilter("billno", "=", "AP-1")});
    }

    private DynamicObject examBill(DynamicObject arr, String result) {
        // Saves a review bill that points to the arrangement by id and carries the given result
        // code.
        return save("caqm_appealexambill", "cerappealarr", arr.getLong("id"), "appealexamresult", result);
    }

    @Test
    void generateDySavesBillWithItemRows() {
        DynamicObject arr = arrangement();
        long resoer = save("bos_user", "name", "Rita").getLong("id");

        // A zero handler returns null and saves no bill, as the query on the next line shows.
        assertNull(service.generateDy(0L, arr));
        assertNull(service.queryResoByArrId("id", arr.getLong("id")));

        DynamicObject bill = service.generateDy(resoer, arr);
        DynamicObject stored = service.queryResoByArrId("id,billno,handler,cerappeal,creator,appealresostatus,itemresoentry", arr.getLong("id"));
        assertEquals(bill.getLong("id"), stored.getLong("id"));
        assertEquals("AP-1", stored.getString("billno"));
        assertEquals("Rita", stored.getString("handler.name"));
        assertEquals(arr.getLong("cerappeal.id"), stored.getLong("cerappeal.id"));
        // The creator is the user set by clearStore(7L).
        assertEquals(7L, stored.getLong("creator"));
        DynamicObjectCollection items = stored.getDynamicObjectCollection("itemresoentry");
        assertEquals(2, items.size());
        // Item rows keep the order of the rank rows, so 501 comes before 503.
        assertEquals(501L, items.get(0).getLong("resoitem"));
        assertEquals(503L, items.get(1).getLong("resoitem"));
        assertEquals(stored.getLong("id"), service.queryResoByAppealId("id", arr.getLong("cerappeal.id")).getLong("id"));
    }

    @Test
    void trigerSetsPassRateStatusAndNotifiesHandler() {
        DynamicObject arr = arrangement();
        long resoer = save("bos_user", "name", "Rita").getLong("id");
        long resoId = service.generateDy(resoer, arr).getLong("id");
        // Two of the three review results are "10", and one is "20".
        DynamicObject[] exams = {examBill(arr, "10"), examBill(arr, "20"), examBill(arr, "10")};

        service.triger(exams, arr.getLong("id"), true);

        DynamicObject reso = service.queryOneById("id,passrate,examinenum,appealresostatus", resoId);
        // Worked value: the two "10" results out of three give 66.66…%, shown as "66.7%" with one
        // decimal; the count is the three review bills passed in.
        assertEquals("66.7%", reso.getString("passrate"));
        assertEquals(3, reso.getInt("examinenum"));
        assertEquals("10", reso.getString("appealresostatus"));
        DynamicObject[] sent = new HRBaseServiceHelper("msg_message").query("bizdataid,userids,templatenumber", new QFilter[0]);
        assertEquals(1, sent.length);
        assertEquals(resoId, sent[0].getLong("bizdataid"));
        // The single message goes to the resolution bill's handler, with the resolution bill as
        // its business data.
        assertEquals(String.valueOf(resoer), sent[0].getString("userids"));
        assertEquals("caqm_appealreso", sent[0].getString("templatenumber"));

        // Without examination the stored rate and count are kept.
        service.triger(new DynamicObject[]{examBill(arr, "20")}, arr.getLong("id"), false);
        reso = service.queryOneById("id,passrate,examinenum", resoId);
        assertEquals("66.7%", reso.getString("passrate"));
        assertEquals(3, reso.getInt("examinenum"));
    }

    @Test
    void detailLabelOnlyForDoneItemResolutionAndDeleteRemovesBill() {
        DynamicObject arr = arrangement();
        DynamicObject bill = service.generateDy(save("bos_user", "name", "Rita").getLong("id"), arr);
        long appealId = arr.getLong("cerappeal.id");
        // The freshly generated bill is not in status "20", so the label stays hidden.
        assertFalse(service.getAppResoDetailLabelVisible(appealId));
        DynamicObject done = service.queryOneById("id,appealresostatus", bill.getLong("id"));
        // Status "20" marks the resolution as done, and updateData writes it back to the store.
        done.set("appealresostatus", "20");
        service.updateData(new DynamicObject[]{done});
        assertTrue(service.getAppResoDetailLabelVisible(appealId));

        // Once the bill is deleted, the appeal has no resolution, so the label hides again.
        service.deleteResoBill(service.queryResoByArrId("id", arr.getLong("id")));
        assertNull(service.queryResoByArrId("id", arr.getLong("id")));
        assertFalse(service.getAppResoDetailLabelVisible(appealId));
    }
}
