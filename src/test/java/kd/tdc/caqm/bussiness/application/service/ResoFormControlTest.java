/*
 * Tests how the shared exam and resolution service drives the resolution form's custom control.
 * seed builds a standard with one chosen top group, a capability rank row for the Coding item and
 * an assess form with two score tags. loaded saves a resolution bill with one item row, opens a
 * view over it, binds the plug-in and loads the required items into the control. Later custom
 * events go through the same plug-in, so the view must be bound to it first.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.values;
import static kd.tdc.caqm.bussiness.TestSeed.viewOf;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * The resolution form control: items loaded, edited, detail shown.
 */
public class ResoFormControlTest {

    private DynamicObject stand;
    private DynamicObject level;
    private DynamicObject coding;
    private DynamicObject assessForm;
    private final ExamResoCommApplicationService service = ServiceFactory.getService(ExamResoCommApplicationService.class);
    /**
     * An empty plug-in serves only as the host that carries the view into the service calls.
     */
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };

    @BeforeEach
    void seed() {
        DataStore.clear();
        DynamicObject tech = save("hbss_capacitygroup", "name", "Tech", "type", "1");
        DynamicObject sub = save("hbss_capacitygroup", "name", "Backend");
        MulBasedataDynamicObjectCollection chosen = new MulBasedataDynamicObjectCollection();
        chosen.addNew().set("fbasedataid", tech);
        // The standard's chosen groups hold only the top group Tech.
        stand = save("caqm_qualistandard", "name", "Java", "choosedgroup", chosen);
        level = save("caqm_qualirankinfo", "name", "L2");
        coding = save("hbss_capacityitem", "name", "Coding", "number", "01");
        // The rank row links standard, level and item to an item level (Senior, with its
        // definition) and records the group path as "techId-subId", which renders as Tech/Backend.
        save("caqm_qualicaprankentry", "standid", stand, "qualirankinfoid", level, "itemid", coding, "itemlevelid",
                save("hbss_capaitementry", "rankname", "Senior", "groupsubdefinition", "leads design"), "rootgroup", tech,
                "groupinheritpath", tech.getLong("id") + "-" + sub.getLong("id"), "isexaminerassess", true, "seqno", 1);
        assessForm = new HRBaseServiceHelper("caqm_assessform").generateEmptyDynamicObject();
        assessForm.set("reviewtype", "10");
        for (String tag : new String[]{"Good", "Great"}) {
            // The tags get seq 1 and 2 from the entry size after each addNew, and option "2" later
            // displays as Great.
            DynamicObject row = assessForm.getDynamicObjectCollection("entryentity").addNew();
            row.set("scoretag", tag);
            row.set("seq", assessForm.getDynamicObjectCollection("entryentity").size());
        }
        new HRBaseServiceHelper("caqm_assessform").saveOne(assessForm);
        // The requirement for the standard and level names the assess form, whose id the load puts
        // into the page cache.
        save("caqm_qualirequireentity", "boid", stand, "qualirankinfoid", level, "assessform", assessForm);
    }

    /** The resolution form over a saved resolution bill with one item row for Coding, its items loaded. */
    private FormView loaded(OperationStatus status, String option) {
        DynamicObject reso = new HRBaseServiceHelper("caqm_cerresolution").generateEmptyDynamicObject();
        reso.set("cerstand", stand);
        reso.set("cerlevel", level);
        reso.set("billstatus", "A");
        reso.getDynamicObjectCollection("itemresoentry").addNew().set("resoitem", coding);
        reso.getDynamicObjectCollection("itemresoentry").get(0).set("option", option);
        new HRBaseServiceHelper("caqm_cerresolution").saveOne(reso);
        FormView view = viewOf(reso);
        view.getFormShowParameter().setStatus(status);
        // Registering the custom control lets the service and the test reach it by key.
        view.registerControl("customcontrolap", CustomControl.class);
        plugin.setView(view);
        service.loadRequireResoItems(plugin, view.getModel().getDataEntity());
        return view;
    }

    private static Map<String, Object> data(FormView view) {
        return (Map<String, Object>) ((CustomControl) view.getControl("customcontrolap")).getData();
    }

    private static Map<String, Object> firstItem(FormView view) {
        List<Map<String, Object>> groups = (List<Map<String, Object>>) data(view).get("data");
        assertEquals("Tech", groups.get(0).get("topGroupName"));
        return ((List<Map<String, Object>>) groups.get(0).get("capItems")).get(0);
    }

    private void change(String value) {
        // The event payload is JSON carrying the item id and the new value.
        service.handleCustomEvent(new CustomEventArgs("changeCurrentValue",
                "{\"itemId\":\"" + coding.getLong("id") + "\",\"value\":\"" + value + "\"}"), plugin);
    }

    @Test
    void resolutionItemsLoadedEditedAndDetailShown() {
        FormView view = loaded(OperationStatus.EDIT, "2");
        assertEquals(String.valueOf(assessForm.getLong("id")), view.getPageCache().get("assessFormId"));
        assertEquals("edit", data(view).get("pageStatus"));
        Map<String, Object> item = firstItem(view);
        assertEquals(Arrays.asList("Coding", "Tech/Backend", "leads design", "Senior"),
                values(item, "itemName", "itemGroupLongName", "defination", "applyLevel"));
        // In edit status each item carries a reviewType map whose current value is the row's
        // option.
        assertEquals("2", ((Map<String, Object>) item.get("reviewType")).get("currentValue"));

        change("1");
        assertEquals("1", view.getModel().getEntryEntity("itemresoentry").get(0).getString("option"));
        change("");
        // An empty value clears the option to null instead of storing an empty string.
        assertNull(view.getModel().getEntryEntity("itemresoentry").get(0).get("option"));
        // viewItemDetail opens the capability item by its id, the first shown form.
        service.handleCustomEvent(new CustomEventArgs("viewItemDetail", String.valueOf(coding.getLong("id"))), plugin);
        service.showCerResoDetail(view, 11L);
        service.showAppResoDetail(view, 12L);
        assertEquals(coding.getLong("id"), ((BaseShowParameter) view.getShownForms().get(0)).getPkId());
        FormShowParameter reso = view.getShownForms().get(1);
        // Certification resolution detail opens caqm_arrangedetail modally, with the apply tag and
        // the given id; the appeal variant differs only in its tag.
        assertEquals(Arrays.asList("caqm_arrangedetail", ShowType.Modal), Arrays.asList(reso.getFormId(), reso.getOpenStyle().getShowType()));
        assertEquals(Arrays.asList("reso_detail_tag_apply", 11L), values(reso.getCustomParams(), "exdetail_tag", "id"));
        assertEquals("reso_detail_tag_appeal", view.getShownForms().get(2).getCustomParams().get("exdetail_tag"));
    }

    @Test
    void viewStatusShowsTagNamesAndNoRowsHideTheControl() {
        FormView view = loaded(OperationStatus.VIEW, "2");
        assertEquals("view", data(view).get("pageStatus"));
        assertEquals("Great", firstItem(view).get("reviewTypeValue"));
        // In view status the item shows the tag name instead of an editable reviewType.
        assertFalse(firstItem(view).containsKey("reviewType"));
        view.getModel().getEntryEntity("itemresoentry").clear();
        // Reloading with no item rows hides both the custom control and the item tip panel.
        service.loadRequireResoItems(plugin, view.getModel().getDataEntity());
        assertEquals(Boolean.FALSE, view.isVisible("customcontrolap"));
        assertEquals(Boolean.FALSE, view.isVisible("itemtipflex"));
    }
}
