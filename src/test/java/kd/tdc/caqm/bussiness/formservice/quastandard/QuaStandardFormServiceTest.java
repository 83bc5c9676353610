/*
 * Exercises the static extension-field helpers of QuaStandardFormService and its empty-tips toggle
 * against an in-memory DataStore. The JSON field list drives every helper. Values are read from a
 * saved standard, written back into a form's bill and into a plain map, and checked for required
 * input. Each test starts from an empty store because of the reset before it, so saved ids never
 * carry over between tests.
 */
package kd.tdc.caqm.bussiness.formservice.quastandard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Extension field values on the qualification standard form.
 */
public class QuaStandardFormServiceTest {

    /**
     * Three fields, two flagged mustInput; extnote has no mustInput key, so the must-input check
     * at the end reports only Level and Org even though extnote is null there.
     */
    private static final String JSON = "[{\"key\":\"extlevel\",\"name\":\"Level\",\"mustInput\":true},"
            + "{\"key\":\"extnote\",\"name\":\"Note\"},{\"key\":\"extorg\",\"name\":\"Org\",\"mustInput\":true}]";

    @BeforeEach
    void reset() {
        DataStore.clear();
    }

    /**
     * Wraps a bill in a FormView whose show parameter carries the given status; the test switches
     * between VIEW and EDIT to see whether the written field gets locked.
     */
    private static FormView view(DynamicObject bill, OperationStatus status) {
        FormView view = new FormView(bill);
        view.setFormShowParameter(new FormShowParameter());
        view.getFormShowParameter().setStatus(status);
        return view;
    }

    @Test
    void extensionValuesOnTheStandardForm() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("caqm_qualistandard");
        DynamicObject org = helper.generateEmptyDynamicObject();
        helper.saveOne(org);
        DynamicObject std = helper.generateEmptyDynamicObject();
        std.set("extlevel", "senior");
        std.set("extorg", org);
        // Adds one rank entry row with an empty extweight, so the saved standard carries an entry
        // collection alongside its header fields.
        std.getDynamicObjectCollection("qualicaprankentry").addNew().set("extweight", "");
        helper.saveOne(std);

        // Reads through a fresh query rather than std itself, so the values come from what was
        // saved; extorg comes back as a DynamicObject whose id matches org.
        Map<String, Object> values = QuaStandardFormService.getExtendValueFromDyObj(JSON, helper.queryOne(std.getLong("id")));
        assertEquals("senior", values.get("extlevel"));
        assertEquals(org.getLong("id"), ((DynamicObject) values.get("extorg")).getLong("id"));
        // An empty JSON string yields an empty map whatever the object holds.
        assertTrue(QuaStandardFormService.getExtendValueFromDyObj("", std).isEmpty());

        DynamicObject shown = helper.generateEmptyDynamicObject();
        shown.getDynamicObjectCollection("qualicaprankentry").addNew();
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view(shown, OperationStatus.VIEW));
        // With status VIEW the header field receives the value and is disabled, so isEnable
        // returns FALSE afterwards.
        QuaStandardFormService.setExtendFieldViewValue(JSON, plugin, values, Integer.MAX_VALUE);
        assertEquals("senior", shown.getString("extlevel"));
        assertEquals(Boolean.FALSE, ((FormView) plugin.getView()).isEnable("extlevel"));
        plugin.setView(view(shown, OperationStatus.EDIT));
        // In EDIT status, with 0 as the last argument, extweight lands in the first
        // qualicaprankentry row, and its enable state is left unset, so isEnable returns null.
        QuaStandardFormService.setExtendFieldViewValue("[{\"key\":\"extweight\"}]", plugin,
                Collections.singletonMap("extweight", "10%"), 0);
        assertEquals("10%", shown.getDynamicObjectCollection("qualicaprankentry").get(0).getString("extweight"));
        assertNull(((FormView) plugin.getView()).isEnable("extweight"));

        Map<String, Object> data = new HashMap<>(Collections.singletonMap("extnote", "old"));
        // The map overload copies every JSON key from values into data; extnote is absent from
        // values, so its old entry is overwritten with null rather than kept.
        QuaStandardFormService.setExtendFieldViewValue(JSON, data, values);
        assertEquals("senior", data.get("extlevel"));
        assertNull(data.get("extnote"));

        Map<String, Object> input = new HashMap<>();
        input.put("extlevel", " ");
        input.put("extnote", null);
        input.put("extorg", helper.generateEmptyDynamicObject());
        // Blank text, null and an unsaved empty DynamicObject all count as missing, but only
        // mustInput fields are reported, by name and in JSON order.
        assertEquals(Arrays.asList("Level", "Org"), QuaStandardFormService.checkExtendMustInput(JSON, input));
        input.put("extlevel", "x");
        input.remove("extorg");
        // extorg is mustInput but now absent from the map, and nothing is reported, so only keys
        // present in the input are checked.
        assertTrue(QuaStandardFormService.checkExtendMustInput(JSON, input).isEmpty());
    }

    @Test
    void emptyTipsFollowTheEntry() {
        DynamicObject bill = new HRBaseServiceHelper("caqm_quastdrankconfig").generateEmptyDynamicObject();
        FormView view = new FormView(bill);
        QuaStandardFormService service = ServiceFactory.getService(QuaStandardFormService.class);
        // With no entry rows the tips flex is shown and entryentity hidden; adding one row flips
        // both.
        service.setEmptyTipsFlexVisible(view);
        assertTrue(view.isVisible("emptytipsflex"));
        assertFalse(view.isVisible("entryentity"));
        bill.getDynamicObjectCollection("entryentity").addNew();
        service.setEmptyTipsFlexVisible(view);
        assertFalse(view.isVisible("emptytipsflex"));
        assertTrue(view.isVisible("entryentity"));
    }
}
