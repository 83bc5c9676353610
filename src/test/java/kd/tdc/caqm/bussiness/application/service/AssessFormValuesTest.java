/*
 * Tests ExamResoCommApplicationService on StandardSeed fixtures, with the DataStore cleared before
 * each test. One test checks the per-item control data built for a resolution form, how an option
 * text fills in the current values, and the self-assessment column layout from getFieldList; the
 * other checks which score strings getValue accepts for a stored assessment form.
 */
package kd.tdc.caqm.bussiness.application.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.formservice.common.StandardSeed;

/**
 * Assessment-form values in the resolution control of the star review type, and the range check of a score.
 */
public class AssessFormValuesTest {

    private final ExamResoCommApplicationService service = ServiceFactory.getService(ExamResoCommApplicationService.class);

    @BeforeEach
    void reset() {
        DataStore.clear();
    }

    /**
     * Collects each field's "code" in list order, for comparing column layouts.
     */
    private static List<Object> codes(List<Map<String, Object>> fields) {
        return fields.stream().map(field -> field.get("code")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyItem(List<Map<String, Object>> groups) {
        // The first capability item of the first group; the seed yields one item per test.
        return ((List<Map<String, Object>>) groups.get(0).get("capItems")).get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void resolutionControlDataOfTheStarReviewType() {
        StandardSeed seed = new StandardSeed("30");
        Map<Long, String> options = new HashMap<>();
        // Keyed by the honesty item's id, this text becomes the reviewType current value.
        options.put(seed.itemHonesty.getLong("id"), "★★High");
        Map<String, Object> star = onlyItem(service.buildResoCusCtrlData(seed.stdId, seed.rankId, seed.form, false, options));
        assertEquals("★★High", ((Map<String, Object>) star.get("reviewType")).get("currentValue"));
        // With an option given selfAssResType carries "3"; with none it is "".
        assertEquals("3", ((Map<String, Object>) star.get("selfAssResType")).get("currentValue"));
        options.clear();
        star = onlyItem(service.buildResoCusCtrlData(seed.stdId, seed.rankId, seed.form, false, options));
        // Without an option the reviewType map has no currentValue key at all, not an empty one.
        assertFalse(((Map<String, Object>) star.get("reviewType")).containsKey("currentValue"));
        assertEquals("", ((Map<String, Object>) star.get("selfAssResType")).get("currentValue"));

        List<Map<String, Object>> columns = service.getFieldList("2", "self", "selfAssResType", "reviewType", false);
        assertEquals(Arrays.asList("itemGroupLongName", "itemName", "defination", "selfAssess", "reviewType"), codes(columns));
        // The fourth column, selfAssess, nests three child columns.
        assertEquals(Arrays.asList("selfAssResType", "selfAssSum", "fileNum"), codes((List<Map<String, Object>>) columns.get(3).get("children")));
        assertEquals("评价结果", columns.get(4).get("name"));
    }

    @Test
    void getValueChecksTheScoreRange() {
        StandardSeed seed = new StandardSeed("20");
        long formId = seed.form.getLong("id");
        // In-range scores come back as given, e.g. "100" and "0"; "100.5" and "-1" fall outside,
        // "-" and "" are not numbers, and all four give null.
        assertEquals("100", service.getValue("100", formId));
        assertEquals("0", service.getValue("0", formId));
        assertNull(service.getValue("100.5", formId));
        assertNull(service.getValue("-1", formId));
        assertNull(service.getValue("-", formId));
        assertNull(service.getValue("", formId));
        // getValue reads the form by id, so the new review type must be saved before "7" is
        // checked.
        seed.form.set("reviewtype", "10");
        new HRBaseServiceHelper("caqm_assessform").saveOne(seed.form);
        assertEquals("7", service.getValue("7", formId));
    }
}
