/*
 * Drives showAppealResolution through an appeal's resolution states (none, pending, decided) and
 * then runs setHeadStandMsg, reading labels, visibility, page cache and control metadata from the
 * test view.
 */
package kd.tdc.caqm.bussiness.formservice.appeal;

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
 * The resolution shown on the appeal form.
 */
public class AppealResolutionViewTest {

    private DynamicObject bob;
    private DynamicObject apply;
    private FormView view;
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };
    /**
     * Maps each logical key to the control key the service writes to, identical here; resultflex
     * has no Label and is only styled through metadata.
     */
    private final Map<String, String> controls = new HashMap<>();

    @BeforeEach
    void seed() {
        DataStore.clear();
        bob = save("bos_user", "name", "Bob", "number", "u2");
        apply = save("caqm_cerapplybill", "billno", "CA-1", "cerlevel", save("caqm_qualirankinfo", "name", "L2"));
        view = viewOf(save("caqm_cerappealbill", "cerapply", apply, "cerlevel", apply.get("cerlevel")));
        for (String key : new String[]{"handler", "resoresult", "opinion", "cerapplyview", "cerlevelview"}) {
            view.registerControl(key, Label.class);
            controls.put(key, key);
        }
        controls.put("resultflex", "resultflex");
        plugin.setView(view);
    }

    @Test
    void appealResolutionFromMissingToPendingToDone() {
        // With no resolution bill, changeresoer is hidden, the result box gets a cstyles entry and
        // the handler label stays empty.
        AppealFormService.showAppealResolution(plugin, apply.getLong("id"), controls);
        assertEquals(Boolean.FALSE, view.isVisible("changeresoer"));
        assertTrue(view.getControlMetadata("resultflex").get(0).containsKey("cstyles"));
        assertNull(text(view, "handler"));

        // The appeal group's committee has no member for bob: his HR person names him.
        save("caqm_appealarrange", "cerapply", apply, "appealgroup", save("tdcs_certgroup", "name", "G"));
        save("hrpi_personuserrel", "person", save("hrpi_person", "name", "Robert", "number", "E7"), "user", bob);
        // While status is "10" the label shows name and number, the page cache keeps only the
        // name, changeresoer is visible and no result is shown.
        DynamicObject reso = save("caqm_appealresobill", "cerapply", apply, "appealresostatus", "10", "handler", bob);
        AppealFormService.showAppealResolution(plugin, apply.getLong("id"), controls);
        assertEquals("Robert E7", text(view, "handler"));
        assertEquals("Robert", view.getPageCache().get("currentResoerName"));
        assertEquals(Boolean.TRUE, view.isVisible("changeresoer"));
        assertNull(text(view, "resoresult"));

        reso.set("appealresostatus", "20");
        reso.set("appealresoresult", "20");
        reso.set("opinion", "no change");
        new HRBaseServiceHelper("caqm_appealresobill").saveOne(reso);
        // Metadata entries for resultflex accumulate across calls, so the third call's style is
        // read at index 2: result "20" shows 不通过 on a pink background and changeresoer is hidden
        // again.
        AppealFormService.showAppealResolution(plugin, apply.getLong("id"), controls);
        assertEquals("不通过", text(view, "resoresult"));
        assertEquals("#fff2f4", view.getControlMetadata("resultflex").get(2).get("bc"));
        assertEquals("no change", text(view, "opinion"));
        assertEquals(Boolean.FALSE, view.isVisible("changeresoer"));

        // Copies the linked apply's bill number and level name into the header labels.
        AppealFormService.setHeadStandMsg(plugin, view.getModel());
        assertEquals("CA-1", text(view, "cerapplyview"));
        assertEquals("L2", text(view, "cerlevelview"));
    }
}
