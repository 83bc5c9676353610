/*
 * Tests the batch start of exam arrangements. The start helper follows the list plugin's step:
 * ArrangeService picks out the selected arrangements that have not started, every other id gets an
 * error reason, and the rows and counts go to CommBusinessLogic.getFormShowParameter. That call
 * either shows and returns a confirm page on the list view, or returns null and runs the operation
 * directly or cancels it. The last test covers the grouping of waiting arrangements handled by the
 * current user, and the not-started filter for appeal arrangements. Before each test the DataStore
 * is cleared and "me" is made the current user.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.values;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.formservice.examine.ArrangeService;

/**
 * The confirm page of a batch start of arrangements and the waiting arrangements behind it.
 */
public class BatchStartConfirmTest {

    /**
     * The saved user that seed makes current; arrange passes it as handler so the arrangements
     * count as the caller's own.
     */
    private DynamicObject me;
    private DynamicObject ann;
    /**
     * Records the forms shown, operations invoked and error notifications that the tests assert
     * on.
     */
    private final ListView listView = new ListView(new FormDataModel(new DynamicObject()));
    private final AbstractListPlugin plugin = new AbstractListPlugin() { };

    @BeforeEach
    void seed() {
        DataStore.clear();
        me = save("bos_user", "name", "Me");
        // arrangeWaitStartMap keeps only arrangements whose handlers include the current user, so
        // the id must be set before any test queries.
        RequestContext.get().setCurrUserId(me.getLong("id"));
        ann = save("hrpi_person", "name", "Ann", "number", "E1");
        // Binds the plugin to the recording list view, so pages and messages from
        // getFormShowParameter land on listView.
        plugin.setView(listView);
    }

    /**
     * Each call saves a new standard "Java", level "L2", org "HQ" and apply bill with department
     * "R&D". Two arrangements for the same person therefore share names but not base-data ids.
     */
    private DynamicObject arrange(DynamicObject person, String status, DynamicObject handler) {
        MulBasedataDynamicObjectCollection handlers = new MulBasedataDynamicObjectCollection();
        // The handler goes into the multi-basedata field through its fbasedataid.
        handlers.addNew().set("fbasedataid", handler);
        return save("caqm_examschedule", "person", person, "cerstand", save("caqm_qualistandard", "name", "Java"),
                "cerlevel", save("caqm_qualirankinfo", "name", "L2"), "org", save("bos_org", "name", "HQ"),
                "cerapply", save("caqm_cerapplybill", "department", save("haos_adminorghr", "name", "R&D")),
                "examinestatus", status, "arrangehandlers", handlers);
    }

    /** The list plugin's step: the not-started arrangements among the selected ones decide the page. */
    private FormShowParameter start(BeforeDoOperationEventArgs args, DynamicObject... selected) {
        // Keeps the selection order; the same list feeds the not-started query and the row query.
        List<Long> ids = Arrays.stream(selected).map(b -> b.getLong("id")).collect(Collectors.toList());
        DynamicObject[] noStart = ArrangeService.getNoStartArrangeData(ids);
        Set<Long> startable = Arrays.stream(noStart).map(b -> b.getLong("id")).collect(Collectors.toSet());
        Map<Long, String> errors = new HashMap<>();
        // Every selected id that is not startable gets the reason "already started", which shows
        // up as excelreason on its export row.
        ids.stream().filter(id -> !startable.contains(id)).forEach(id -> errors.put(id, "already started"));
        // Queries all selected rows, both startable and not, so the export covers every selected
        // arrangement.
        DynamicObject[] rows = new HRBaseServiceHelper("caqm_examschedule").query("id,person,org,cerapply,cerstand,cerlevel",
                new QFilter[]{new QFilter("id", "in", ids)});
        // noStart.length is the startable count. It decides whether the page is shown and becomes
        // lbl_fitnum.
        return CommBusinessLogic.getFormShowParameter(plugin, "batchexam_closed", args, "考核", rows, noStart.length, errors);
    }

    @Test
    void someWaitingArrangementsGetTheConfirmPage() {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // One arrangement at status "10" and one at "20" gives a mixed selection, which is the
        // only case here that shows the page.
        FormShowParameter page = start(args, arrange(ann, "10", me), arrange(ann, "20", me));
        assertSame(page, listView.getShownForms().get(0));
        assertEquals("batchexam_closed", page.getCloseCallBack().getActionId());
        assertEquals("启动考核安排", page.getCaption());
        Map<String, Object> p = page.getCustomParams();
        // The labels give the total (2), the startable count (1), the other count (1) and the
        // export file name.
        assertEquals(Arrays.asList("共选中2条数据，其中：", "1", "1", "考核安排确认"), values(p, "lbl_allnum", "lbl_fitnum", "lbl_nofitnum", "excelname"));
        // Export rows are keyed by their isdosuccess value, so each outcome can be looked up
        // directly.
        Map<Object, Map<String, Object>> rows = ((List<Map<String, Object>>) p.get("exportdatalist")).stream()
                .collect(Collectors.toMap(r -> r.get("isdosuccess"), r -> r));
        // The successful row carries the person, number, org, department from the apply bill, and
        // level, with no reason.
        assertEquals(Arrays.asList("Ann", "E1", "HQ", "R&D", "L2", null),
                values(rows.get("是"), "person", "personnum", "org", "adminorg", "cerlevel", "excelreason"));
        assertEquals("already started", rows.get("否").get("excelreason"));
        List<kd.hr.hbp.business.servicehelper.HRExportHeadObject> heads = (List) p.get("headdatalist");
        assertEquals(Arrays.asList("isdosuccess", "是否成功启动"), Arrays.asList(heads.get(0).getKey(), heads.get(0).getTitle()));
        // Showing the confirm page leaves the operation uncancelled.
        assertFalse(args.isCancel());
    }

    @Test
    void allOrNoneWaitingSkipThePage() {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // A selection that is all waiting skips the page and invokes batchexam_do at once.
        assertNull(start(args, arrange(ann, "10", me)));
        assertEquals(Arrays.asList("batchexam_do"), listView.getInvokedOperations());
        assertFalse(args.isCancel());
        // The same args object is reused; a selection with none waiting returns null, cancels the
        // args and reports an error.
        assertNull(start(args, arrange(ann, "30", me)));
        assertTrue(args.isCancel());
        assertEquals("仅可操作状态为“待启动”的数据。", listView.getErrorNotifications().get(0));
        assertTrue(listView.getShownForms().isEmpty());
    }

    @Test
    void waitingArrangementsOfTheCurrentHandlerGroupedByPersonAndStandard() {
        // Five arrangements: Ann has two waiting; Bo has one waiting, one at "20" and one waiting
        // under another handler.
        DynamicObject bo = save("hrpi_person", "name", "Bo", "number", "E2");
        arrange(ann, "10", me);
        arrange(ann, "10", me);
        arrange(bo, "10", me);
        arrange(bo, "20", me);
        arrange(bo, "10", save("bos_user", "name", "Other"));
        // Only Bo's first arrangement passes the status and handler filter. Keys join the person
        // name and number with the standard and level names, for example "Ann"+"E1"+"Java"+"L2".
        Map<String, List<DynamicObject>> groups = ArrangeService.arrangeWaitStartMap();
        assertEquals(2, groups.size());
        assertEquals(2, groups.get("AnnE1JavaL2").size());
        assertEquals(1, groups.get("BoE2JavaL2").size());

        // Appeal arrangements use arrangestatus, and only the one at "10" counts as not started.
        DynamicObject open = save("caqm_appealarrange", "arrangestatus", "10");
        DynamicObject running = save("caqm_appealarrange", "arrangestatus", "20");
        DynamicObject[] noStart = ArrangeService.getNoStartAppealArrangeData(Arrays.asList(open.getLong("id"), running.getLong("id")));
        assertEquals(1, noStart.length);
        assertEquals(open.getLong("id"), noStart[0].getLong("id"));
    }
}
