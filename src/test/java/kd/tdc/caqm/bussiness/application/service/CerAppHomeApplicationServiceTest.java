/*
 * Tests CerAppHomeApplicationService on a FormView wrapping a caqm_cerapphome page.
 * setDataForEntry replaces the entry rows with one row per map, copying only the listed field
 * names, and marks the entry view as updated; showNumHyperClick builds a list parameter for a bill
 * form carrying the given custom params and statuses, without showing it.
 */
package kd.tdc.caqm.bussiness.application.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * The workbench page's entry rows and the list opened from a number on it.
 */
public class CerAppHomeApplicationServiceTest {

    @BeforeEach
    public void reset() {
        DataStore.clear();
    }

    @Test
    public void entryRowsReplacedAndListParameterBuilt() {
        CerAppHomeApplicationService service = ServiceFactory.getService(CerAppHomeApplicationService.class);
        DynamicObject page = new HRBaseServiceHelper("caqm_cerapphome").generateEmptyDynamicObject();
        // An existing row proves that the rows are replaced, not appended.
        page.getDynamicObjectCollection("entryentity").addNew().set("billno", "OLD");
        FormView view = new FormView(page);
        Map<String, Object> first = new HashMap<>();
        first.put("billno", "CA-1");
        first.put("status", "20");
        // Not in the field list, so it is not copied.
        first.put("ignored", "x");
        service.setDataForEntry(view, "entryentity", new String[]{"billno", "status"},
                Arrays.asList(first, Collections.<String, Object>singletonMap("billno", "CA-2")));

        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, entry.size());
        assertEquals("CA-1", entry.get(0).getString("billno"));
        assertEquals("20", entry.get(0).getString("status"));
        assertEquals("CA-2", entry.get(1).getString("billno"));
        assertNull(entry.get(1).get("status"));
        // Only the entry view is reported as updated.
        assertEquals(Collections.singletonList("entryentity"), view.getUpdatedViews());

        Map<String, Object> custom = new HashMap<>();
        custom.put("cardKey", "pending");
        List<String> statuses = Arrays.asList("20", "30");
        ListShowParameter list = service.showNumHyperClick("caqm_cerapplybill", custom, statuses, view);
        assertEquals("bos_list", list.getFormId());
        assertEquals("caqm_cerapplybill", list.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        assertEquals("pending", list.getCustomParams().get("cardKey"));
        assertEquals("caqm_cerapplybill", list.getCustomParams().get("entityNum"));
        assertEquals("fromWorkBench", list.getCustomParams().get("fromWorkBench"));
        // The same statuses list object is stored, not a copy.
        assertSame(statuses, list.getCustomParams().get("cerstatus"));
        // Nothing is shown on the view; the caller gets the parameter to show it.
        assertTrue(view.getShownForms().isEmpty());
    }
}
