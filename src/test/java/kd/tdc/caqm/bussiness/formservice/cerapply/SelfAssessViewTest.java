/*
 * Covers how CerApplyFormService shows self-assessment data for an apply bill. Each test starts
 * from an empty DataStore and seeds a standard through StandardSeed. One test saves an apply bill
 * with self-assessment rows and calls showSelfAssEntity through a plugin bound to a FormView, then
 * decodes the Base64 "data" parameter of the form that was shown. The other test calls
 * formatSelfOrExamTextShow directly and changes the form's review type between calls, so the same
 * raw value is read as a tag position, a star rank and a score.
 */
package kd.tdc.caqm.bussiness.formservice.cerapply;

import static kd.tdc.caqm.bussiness.TestSeed.row;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.formservice.common.StandardSeed;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.bo.qualistandard.CapItemInfo;

/**
 * The self-assessment view of an apply bill; the display of self or examiner values per review type.
 */
public class SelfAssessViewTest {

    @BeforeEach
    void reset() {
        // Runs before each test so rows saved earlier cannot be found by queries such as the
        // lookup by bill id.
        DataStore.clear();
    }

    /**
     * Builds a new plugin with its own FormView on each call, so the view's shown-forms list
     * starts empty and get(0) is always the form opened by the latest call.
     */
    private static AbstractFormPlugin plugin(DynamicObject bill) {
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(new FormView(bill));
        return plugin;
    }

    @Test
    void showSelfAssEntityShowsTheSelfAssessedGroups() {
        // Review type "10" makes a rank number pick a tag by position: "2" selects Mid with
        // entryboid 902.
        StandardSeed seed = new StandardSeed("10");
        DynamicObject bill = save("caqm_cerapplybill", "billno", "CA-1", "cerstand", seed.std, "cerlevel", seed.rank);
        MulBasedataDynamicObjectCollection files = new MulBasedataDynamicObjectCollection();
        row(files, "fbasedataid", 501L);
        row(files, "fbasedataid", 502L);
        // The Java row has rank number "2", a summary and two attachment ids, so every
        // self-assessment field is filled in.
        row(bill.getDynamicObjectCollection("selfassentry"), "abilityitem", seed.itemJava, "ranknum", "2",
                "selfsummary", "did it", "attachmentfield", files);
        // Honesty is examiner-assessed in the seed, so this row should not put the Values group
        // into the self view.
        row(bill.getDynamicObjectCollection("selfassentry"), "abilityitem", seed.itemHonesty, "ranknum", "3");
        new HRBaseServiceHelper("caqm_cerapplybill").saveOne(bill);
        AbstractFormPlugin plugin = plugin(bill);

        assertTrue(CerApplyFormService.showSelfAssEntity(bill.getLong("id"), false, plugin, "selfflex"));

        FormShowParameter shown = ((FormView) plugin.getView()).getShownForms().get(0);
        assertEquals("caqm_empselfassview", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("selfflex", shown.getOpenStyle().getTargetKey());
        assertFalse(((FormView) plugin.getView()).getControlMetadata("selfflex").isEmpty());
        // only the group whose first row is self-assessed
        List<CapGroupInfo> groups = SerializationUtils.deSerializeFromBase64((String) shown.getCustomParams().get("data"));
        assertEquals(1, groups.size());
        CapItemInfo java = groups.get(0).getCapItemInfos().get(0);
        assertEquals("Java", java.getCapItemName());
        // The seed stores the path as "<skills id>-<coding id>", and it is shown as group names
        // joined by a slash.
        assertEquals("Skills/Coding", java.getGroupInheritPathName());
        Map<String, Object> value = java.getEntityValue();
        assertEquals("Mid", value.get("selfassres"));
        assertEquals(902L, value.get("currentValue"));
        assertEquals("did it", value.get("selfsummary"));
        // The attachment ids come back as a list, in the order of the fbasedataid rows added
        // above.
        assertEquals(Arrays.asList(501L, 502L), value.get("attachmentfield"));
        // Design, the second item of Skills, has no self-assessment row, so its entity value stays
        // null.
        assertNull(groups.get(0).getCapItemInfos().get(1).getEntityValue());

        plugin = plugin(bill);
        // With the flag set to true the same bill still opens the view, but the text fields are
        // blank and the attachment count is 0.
        assertTrue(CerApplyFormService.showSelfAssEntity(bill.getLong("id"), true, plugin, "selfflex"));
        String data = (String) ((FormView) plugin.getView()).getShownForms().get(0).getCustomParams().get("data");
        value = SerializationUtils.<List<CapGroupInfo>>deSerializeFromBase64(data).get(0).getCapItemInfos().get(0).getEntityValue();
        assertEquals("", value.get("selfassres"));
        assertEquals("", value.get("selfsummary"));
        assertEquals(0, value.get("attachmentfieldNum"));

        plugin = plugin(bill);
        // Id -1 matches no bill, and CA-2 has no standard or rows, so both calls return false.
        assertFalse(CerApplyFormService.showSelfAssEntity(-1L, false, plugin, "selfflex"));
        assertFalse(CerApplyFormService.showSelfAssEntity(save("caqm_cerapplybill", "billno", "CA-2").getLong("id"), false, plugin, "selfflex"));
        // The plugin is shared by both failing calls, so the empty list shows that neither call
        // opened a form.
        assertTrue(((FormView) plugin.getView()).getShownForms().isEmpty());
    }

    @Test
    void formatSelfOrExamTextShowPerReviewType() {
        DynamicObject form = new StandardSeed("10").form;
        Map<String, Object> grade = new HashMap<>();
        // With the flag set to true the text is empty, but currentValue still gets the entryboid
        // of the third tag (903).
        assertEquals("", CerApplyFormService.formatSelfOrExamTextShow(form, "3", grade, true));
        assertEquals(903L, grade.get("currentValue"));
        Map<String, Object> untouched = new HashMap<>();
        // An empty value with the flag set to false returns "" and writes nothing into the map.
        assertEquals("", CerApplyFormService.formatSelfOrExamTextShow(form, "", untouched, false));
        assertTrue(untouched.isEmpty());

        // Under review type 30, "3" becomes the third tag's text, and currentValue keeps the raw
        // "3".
        form.set("reviewtype", "30");
        Map<String, Object> star = new HashMap<>();
        assertEquals("High", CerApplyFormService.formatSelfOrExamTextShow(form, "3", star, false));
        assertEquals("3", star.get("currentValue"));
        // starEntry is a Base64 map from tag text to its 1-based position, so Low maps to "1".
        Map<String, String> positions = SerializationUtils.deSerializeFromBase64((String) star.get("starEntry"));
        assertEquals("1", positions.get("Low"));
        Map<String, Object> outside = new HashMap<>();
        // "4" goes past the three tags, so the text is empty and only the reviewType key is
        // written.
        assertEquals("", CerApplyFormService.formatSelfOrExamTextShow(form, "4", outside, false));
        assertEquals(Collections.singleton("reviewType"), outside.keySet());

        // Under review type 20, "3.789" with decimal "1" becomes 3.7, which shows the value is cut
        // rather than rounded to 3.8.
        form.set("reviewtype", "20");
        Map<String, Object> score = new HashMap<>();
        assertEquals("3.7", CerApplyFormService.formatSelfOrExamTextShow(form, "3.789", score, false));
        assertEquals(new BigDecimal("3.7"), score.get("currentValue"));
        assertEquals(1, score.get("decimal"));
        // With decimal "9", "-1.2" comes out as "-2", a whole number below the input.
        form.set("decimal", "9");
        assertEquals("-2", CerApplyFormService.formatSelfOrExamTextShow(form, "-1.2", new HashMap<>(), false));
    }
}
