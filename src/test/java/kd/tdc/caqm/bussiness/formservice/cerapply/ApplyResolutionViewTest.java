/*
 * Drives showApplyResolution and isShowResoMsg through passed, failed and pending resolutions of
 * an apply bill, then runs setHeadStandMsg with and without a plan. When the arrangement has a
 * group and an examer whose bosuser is the handler, the handler label shows that committee user;
 * otherwise it shows the user itself. controls maps each logical key to a label key ending in
 * "lbl", so the service must write through the mapped keys.
 */
package kd.tdc.caqm.bussiness.formservice.cerapply;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.text;
import static kd.tdc.caqm.bussiness.TestSeed.viewOf;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The resolution shown on the apply form.
 */
public class ApplyResolutionViewTest {

    private DynamicObject bob;
    private DynamicObject apply;
    private FormView view;
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };
    private final Map<String, String> controls = new HashMap<>();

    @BeforeEach
    void seed() {
        DataStore.clear();
        bob = save("bos_user", "name", "Bob", "number", "u2");
        apply = save("caqm_cerapplybill", "billno", "CA-1", "applytype", "10", "cerplan", save("caqm_cerplan", "name", "P24"),
                "cerstand", save("caqm_qualistandard", "name", "Java"), "cerlevel", save("caqm_qualirankinfo", "name", "L2"));
        newView();
        for (String key : new String[]{"handler", "resoresult", "opinion", "resultflex"}) {
            controls.put(key, key + "lbl");
        }
    }

    /**
     * Builds a fresh view so visibility and control metadata start empty, registers the labels and
     * rebinds the shared plugin to it.
     */
    private void newView() {
        view = viewOf(apply);
        for (String key : new String[]{"handlerlbl", "resoresultlbl", "opinionlbl", "cerlevelview"}) {
            view.registerControl(key, Label.class);
        }
        plugin.setView(view);
    }

    @Test
    void passedResolutionShownWithCommitteeJudge() {
        // The examer row's committee user is linked to Bob, the resolution's handler, which is how
        // the label resolves to "Judge Cm c01".
        DynamicObject arrange = new HRBaseServiceHelper("caqm_examschedule").generateEmptyDynamicObject();
        arrange.set("cerapply", apply);
        arrange.set("cergroup", save("tdcs_certgroup", "name", "G"));
        arrange.getDynamicObjectCollection("examerentity").addNew()
                .set("ctteeper", save("tdcs_commorguser", "name", "Judge Cm", "number", "c01", "bosuser", bob));
        new HRBaseServiceHelper("caqm_examschedule").saveOne(arrange);
        save("caqm_cerresolution", "cerapply", apply, "resostatus", "20", "resoresult", "10", "handler", bob,
                "opinion", "well done", "billstatus", "C");
        CerApplyFormService.showApplyResolution(plugin, apply.getLong("id"), controls);
        assertEquals("Judge Cm c01", text(view, "handlerlbl"));
        assertEquals("Judge Cm", view.getPageCache().get("currentResoerName"));
        assertEquals("通过", text(view, "resoresultlbl"));
        assertEquals("well done", text(view, "opinionlbl"));
        // A passed result gives a green box on resultflexlbl and green text on the result label.
        assertEquals("#F2FFF5", view.getControlMetadata("resultflexlbl").get(0).get("bc"));
        assertEquals("#1ba854", view.getControlMetadata("resoresultlbl").get(0).get("fc"));
        assertEquals(Boolean.FALSE, view.isVisible("changeresoer"));
        // isShowResoMsg is true for this passed resolution with billstatus "C".
        assertTrue(CerApplyFormService.isShowResoMsg(plugin, apply.getLong("id"), controls));

        CerApplyFormService.setHeadStandMsg(plugin, view.getModel());
        DynamicObject bill = view.getModel().getDataEntity();
        // setHeadStandMsg copies apply type, plan and standard into their view fields, and the
        // plan field is shown because a plan exists.
        assertEquals("10", bill.getString("applytypeview"));
        assertEquals("P24", bill.getString("cerplanview.name"));
        assertEquals("Java", bill.getString("cerstandview.name"));
        assertEquals("L2", text(view, "cerlevelview"));
        assertEquals(Boolean.TRUE, view.isVisible("cerplanview"));
    }

    @Test
    void resolutionStatesDecideLabelsAndReassign() {
        // With no resolution bill yet, there is no resolution message.
        assertFalse(CerApplyFormService.isShowResoMsg(plugin, apply.getLong("id"), controls));
        // No group on the arrangement: the handler's own name; a failed result in red.
        save("caqm_examschedule", "cerapply", apply);
        DynamicObject reso = save("caqm_cerresolution", "cerapply", apply, "resostatus", "30", "resoresult", "20",
                "handler", bob, "billstatus", "A");
        // A failed resolution with billstatus "A": the handler shows as name and number from
        // bos_user, the result text is red, and isShowResoMsg is false.
        CerApplyFormService.showApplyResolution(plugin, apply.getLong("id"), controls);
        assertEquals("Bob u2", text(view, "handlerlbl"));
        assertEquals("不通过", text(view, "resoresultlbl"));
        assertEquals("#FB2323", view.getControlMetadata("resoresultlbl").get(0).get("fc"));
        assertFalse(CerApplyFormService.isShowResoMsg(plugin, apply.getLong("id"), controls));

        // Pending: grey box, the resoer can be changed; once the arrangement completed it can not.
        reso.set("resostatus", "10");
        new HRBaseServiceHelper("caqm_cerresolution").saveOne(reso);
        newView();
        CerApplyFormService.showApplyResolution(plugin, apply.getLong("id"), controls);
        assertEquals(Boolean.TRUE, view.isVisible("changeresoer"));
        assertNull(text(view, "resoresultlbl"));
        // While pending there is no result text, and the box's first metadata entry carries no bc
        // colour.
        assertFalse(view.getControlMetadata("resultflexlbl").get(0).containsKey("bc"));
        newView();
        // Setting examinestatus "40" on the page model hides changeresoer even while the
        // resolution is pending.
        view.getModel().setValue("examinestatus", "40");
        CerApplyFormService.showApplyResolution(plugin, apply.getLong("id"), controls);
        assertEquals(Boolean.FALSE, view.isVisible("changeresoer"));

        // Clearing the plan on the apply hides the plan label.
        apply.set("cerplan", null);
        new HRBaseServiceHelper("caqm_cerapplybill").saveOne(apply);
        newView();
        CerApplyFormService.setHeadStandMsg(plugin, view.getModel());
        assertEquals(Boolean.FALSE, view.isVisible("cerplanviewlabelap"));
    }
}
