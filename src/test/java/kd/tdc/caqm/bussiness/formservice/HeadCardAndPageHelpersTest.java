/*
 * Checks the header card that showHeadbillCard opens for each bill page, the info cards and
 * dialogs the form service opens, and the page-state and formatting helpers. seed() stores two
 * users, makes Bob the current user and saves one apply bill that most other bills link to through
 * cerapply. card() opens the header card for a bill under a page id and returns the card's custom
 * parameters, and assertCard() checks them as key/value pairs. Each page reads its status from its
 * own field, and handler, time and termination values sometimes come from the linked apply or
 * appeal instead of the bill itself.
 */
package kd.tdc.caqm.bussiness.formservice;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.viewOf;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * The header card of every bill page, the info cards and dialogs, and the page helpers.
 */
public class HeadCardAndPageHelpersTest {

    /**
     * Fixed instants let the card's submit and handle times be compared by equality.
     */
    private final Date submitted = new Date(1_700_000_000_000L);
    private final Date handled = new Date(1_700_100_000_000L);
    private final CaqmFormService service = ServiceFactory.getService(CaqmFormService.class);
    private DynamicObject ann;
    private DynamicObject bob;
    private DynamicObject apply;

    @BeforeEach
    void seed() {
        DataStore.clear();
        ann = save("bos_user", "name", "Ann", "number", "u1");
        bob = save("bos_user", "name", "Bob", "number", "u2");
        // Bob becomes the current user and is also the apply's qualhandler and terminater; Ann is
        // the submitter.
        RequestContext.get().setCurrUserId(bob.getLong("id"));
        apply = save("caqm_cerapplybill", "billno", "CA-1", "org", save("bos_org", "name", "HQ"), "submiter", ann,
                "submittime", submitted, "actvstatus", "20", "qualstatus", "20", "qualhandler", bob,
                "qualhandletime", handled, "selfassstatus", "20", "terreason", "gone", "terminater", bob);
    }

    /**
     * Each call builds a new view, so the header card is the first form shown from it; parent
     * stays null except in the approval case.
     */
    private Map<String, Object> card(String page, DynamicObject bill, FormView parent) {
        FormView view = viewOf(bill);
        view.setParentView(parent);
        service.showHeadbillCard(view, "caqm_headcard", page, "headflex");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("caqm_headcard", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("headflex", shown.getOpenStyle().getTargetKey());
        return shown.getCustomParams();
    }

    /**
     * kv holds alternating keys and expected values; each key doubles as the assertion message, so
     * a failure names its field.
     */
    private void assertCard(Map<String, Object> p, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i + 1], p.get((String) kv[i]), (String) kv[i]);
        }
    }

    @Test
    void headCardOfEveryBillPage() {
        // Users render as "name number", and the submit time is passed as the Date itself.
        assertCard(card("caqm_cerapplybill", apply, null), "billno", "CA-1", "org", "HQ", "billtypename", "认证申请",
                "actvstatus", "资格审查", "submiter", "Ann u1", "submittime", submitted);
        // With a parent view of form wf_approvalpage_bac and cerauditstatus "B", the same apply
        // under caqm_empapplybill gets another bill type name and receives the parent's form id as
        // formid.
        FormView approval = new FormView(new FormDataModel(new DynamicObject()));
        approval.getFormShowParameter().setFormId("wf_approvalpage_bac");
        apply.set("cerauditstatus", "B");
        new HRBaseServiceHelper("caqm_cerapplybill").saveOne(apply);
        assertCard(card("caqm_empapplybill", apply, approval), "billtypename", "认证审核", "formid", "wf_approvalpage_bac");
        // On the review page the status is read from qualstatus "20" and shown with tip "30";
        // handler and time come from the qual fields.
        assertCard(card("caqm_qualexamine", apply, null), "billtypename", "资格审查", "statusTip", "30", "status", "已审查",
                "handlername", "Bob u2", "handletime", handled, "terreason", "gone", "terminater", "Bob u2");
        assertCard(card("caqm_empselfassess", apply, null), "statusTip", "30", "status", "已完成");
        // The arrangement's own handler is Bob, yet the card shows Ann and the submit time, which
        // are the linked apply's submitter and submittime.
        DynamicObject arrange = save("caqm_examschedule", "billno", "AR-1", "cerapply", apply, "examinestatus", "10", "handler", bob);
        assertCard(card("caqm_examschedule", arrange, null), "billno", "AR-1", "statusTip", "10", "status", "待启动",
                "handlername", "Ann u1", "handletime", submitted);
        // The examine bill has no terreason, so the "gone" on its card comes from the linked
        // apply.
        DynamicObject examine = save("caqm_cerexamine", "cerapply", apply, "examinestatus", "20", "handler", bob, "handletime", handled);
        assertCard(card("caqm_cerexamine", examine, null), "statusTip", "30", "status", "已考核", "handlername", "Bob u2", "terreason", "gone");
        DynamicObject reso = save("caqm_cerresolution", "cerapply", apply, "resostatus", "30", "handler", bob);
        // With no handle time the card shows "-".
        assertCard(card("caqm_cerresolution", reso, null), "statusTip", "40", "status", "已终止", "handletime", "-");
        DynamicObject appeal = save("caqm_cerappealbill", "billno", "AP-1", "appealstatus", "20", "actvstatus", "30",
                "handler", ann, "refuseopinion", "late", "dealstatus", "20", "currappealresult", "10");
        assertCard(card("caqm_cerappealbill", appeal, null), "statusTip", "20", "status", "申诉中", "actvstatus", "复核评价", "handlername", "Ann u1");
        // The same appeal under the deal page reads dealstatus and currappealresult, and shows
        // refuseopinion as terreason.
        assertCard(card("caqm_appealdealbill", appeal, null), "statusTip", "30", "status", "申诉通过", "terreason", "late");
        DynamicObject comm = save("caqm_appealcommbill", "commstatus", "20", "cerappeal", appeal, "handler", bob);
        // The comm bill's handler is Bob, but the card shows Ann, the linked appeal's handler,
        // along with the appeal's refuseopinion.
        assertCard(card("caqm_appealcommbill", comm, null), "statusTip", "40", "handlername", "Ann u1", "terreason", "late");
        // Each row holds page id, status field, stored status, expected tip and expected label.
        String[][] simple = {{"caqm_appealarrange", "arrangestatus", "30", "20", "决议中"},
                {"caqm_appealexambill", "appealexamstatus", "30", "40", "已终止"},
                {"caqm_appealresobill", "appealresostatus", "10", "10", "待决议"}};
        for (String[] row : simple) {
            assertCard(card(row[0], save(row[0], "billno", "B-1", row[1], row[2]), null), "billno", "B-1", "statusTip", row[3], "status", row[4]);
        }
    }

    @Test
    void infoCardsAndDialogs() {
        // The record points to the position relation, and the person card reports that relation's
        // id as record.
        DynamicObject person = save("hrpi_person", "name", "Cy");
        DynamicObject employee = save("hrpi_employee", "person", person);
        DynamicObject rel = save("hrpi_empposorgrel", "person", person);
        DynamicObject bill = save("caqm_cerapplybill", "person", person, "employee", employee, "record", save("hrpi_record", "empposrel", rel),
                "cerapply", apply, "cerstand", save("caqm_qualistandard", "name", "Java"), "cerlevel", save("caqm_qualirankinfo", "name", "L2"));
        FormView view = viewOf(bill);
        AbstractListPlugin plugin = new AbstractListPlugin() { };
        plugin.setView(view);
        // Shown forms are appended in call order, so indexes 0 to 7 match these eight calls.
        service.showPersonInfoCard(view, "caqm_personcard", "personflex");
        service.showPersonInfoCard(view, "caqm_personcard", view.getModel().getDataEntity(), "personflex");
        service.showCerApplyInfo(view, "caqm_applyinfo", "applyflex", "通过");
        service.showResoInfo(view, "caqm_resoinfo", "resoflex", service.buildNeedShowResoInfo("通过", "Bob", "ok", "apply", 7L));
        service.showTerminateDialog(view, 5L, "Cy", "kd.x.TerminatePlugin");
        service.showDataChangeForm("changed", plugin, "datachange");
        service.commShowForm("caqm_any", null, plugin, null, ShowType.Modal, "", null, new FormShowParameter());
        service.showItemDetail(42L, view);

        List<FormShowParameter> shown = view.getShownForms();
        // cerapply carries the bill's own id, not the id of the linked apply.
        assertCard(shown.get(0).getCustomParams(), "personid", person.getLong("id"), "record", rel.getLong("id"),
                "employeeId", employee.getLong("id"), "cerapply", bill.getLong("id"));
        // The overload that takes an explicit entity passes the employee id but no record.
        assertEquals(Arrays.asList(employee.getLong("id"), null), Arrays.asList(
                shown.get(1).getCustomParams().get("employeeId"), shown.get(1).getCustomParams().get("record")));
        // Bill number and date come from the linked apply, the date formatted to the second;
        // standard and level names come from the bill.
        assertCard(shown.get(2).getCustomParams(), "cerApplyNo", "CA-1", "cerStandName", "Java", "cerLevelName", "L2",
                "applyResultName", "通过", "cerApplyDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(submitted));
        assertCard(shown.get(3).getCustomParams(), "resoerStr", "Bob", "type", "apply", "billId", 7L);
        assertCard(shown.get(4).getCustomParams(), "ids", 5L, "personName", "Cy");
        // The terminate dialog opens caqm_termination modally, with the given plugin class and
        // action id termination as its close callback.
        assertEquals(Arrays.asList("caqm_termination", "kd.x.TerminatePlugin", "termination", ShowType.Modal), Arrays.asList(shown.get(4).getFormId(),
                shown.get(4).getCloseCallBack().getClassName(), shown.get(4).getCloseCallBack().getActionId(), shown.get(4).getOpenStyle().getShowType()));
        assertEquals("changed", shown.get(5).getCustomParams().get("textContent"));
        assertEquals("datachange", shown.get(5).getCloseCallBack().getActionId());
        // A null callback argument leaves the form without a close callback.
        assertNull(shown.get(6).getCloseCallBack());
        assertEquals(42L, ((BaseShowParameter) shown.get(7)).getPkId());
        assertEquals("hbss_capacityitemdetail", shown.get(7).getFormId());
    }

    @Test
    void pageHelpers() {
        FormView view = viewOf(apply);
        // ADDNEW alone counts as add-new. Adding fromPage fromHisAction turns it into
        // change/revise instead. In EDIT with the same parameter, isEdit and the history-link flag
        // hold and change/revise does not.
        view.getFormShowParameter().setStatus(OperationStatus.ADDNEW);
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(CaqmPageStatus.isAddNew(view),
                CaqmPageStatus.isEdit(view), CaqmPageStatus.isChangeBtnOrReviseBtn(view)));
        view.getFormShowParameter().setCustomParam("fromPage", "fromHisAction");
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(CaqmPageStatus.isAddNew(view),
                CaqmPageStatus.isChangeBtnOrReviseBtn(view), CaqmPageStatus.isHisMsgNumberHyperLink(view)));
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(CaqmPageStatus.isEdit(view),
                CaqmPageStatus.isChangeBtnOrReviseBtn(view), CaqmPageStatus.isHisMsgNumberHyperLink(view)));
        AbstractListPlugin plugin = new AbstractListPlugin() { };
        plugin.setView(view);
        // The dotted path reads the submitter's id from the plugin's model; a null entity gives
        // null instead of throwing.
        assertEquals(ann.getLong("id"), CaqmEntitySafeValue.getLong(plugin, "submiter.id"));
        assertNull(CaqmEntitySafeValue.getString(null, "billno"));

        DynamicObject bill = new HRBaseServiceHelper("caqm_cerapplybill").generateEmptyDynamicObject();
        for (String result : new String[]{"10", "20", "30"}) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("result", result);
        }
        bill.set("applytype", "20");
        bill.set("directapply", "是");
        bill.set("cerstand", ann);
        view = new FormView(bill);
        view.registerControl("entryentity", EntryGrid.class);
        // Rows with results "10" and "20" get green and red; "30" still gets a style entry for row
        // 2, with no fore colour.
        service.setResultColor(view, "entryentity", "result");
        List<CellStyle> styles = ((EntryGrid) view.getControl("entryentity")).getCellStyles();
        assertEquals(Arrays.asList("#1BA854", "#FB2323", null, 2), Arrays.asList(styles.get(0).getForeColor(),
                styles.get(1).getForeColor(), styles.get(2).getForeColor(), styles.get(2).getRow()));
        // Clears the change flags of the named fields on the header and on entry rows, and of
        // cerstand through its _id column; applytype is not listed and stays changed.
        service.setPropertyNotDataChanged(view.getModel(), "directapply", "result", "cerstand");
        assertEquals(Arrays.asList(false, true, false, false), Arrays.asList(changed(bill, "directapply"), changed(bill, "applytype"),
                changed(bill.getDynamicObjectCollection("entryentity").get(1), "result"), changed(bill, "cerstand_id")));
        service.showCerPlan(view.getModel(), view);
        // For this bill, with applytype "20", the plan field is hidden.
        assertEquals(Boolean.FALSE, view.isVisible("cerplan"));

        List<IListColumn> columns = Arrays.asList(new ListColumn("billno"), new ListColumn("person"));
        // Only columns whose keys are listed become fixed.
        service.beforeCreateListColumns(new BeforeCreateListColumnsArgs(columns), Arrays.asList("person"));
        assertEquals(Arrays.asList(false, true), Arrays.asList(((ListColumn) columns.get(0)).isFixed(), ((ListColumn) columns.get(1)).isFixed()));
        MulBasedataDynamicObjectCollection judges = new MulBasedataDynamicObjectCollection();
        // One entry holds the user object and the other only the user's id; both resolve to "name
        // number" and are joined with ";".
        judges.addNew().set("fbasedataid", ann);
        judges.addNew().set("fbasedataid", bob.getLong("id"));
        bill.set("judges", judges);
        PackageDataEvent event = new PackageDataEvent(bill);
        service.spliceNameNum(event, "judges");
        assertEquals("Ann u1;Bob u2", event.getFormatValue());

        bill.set("enable", "10");
        // With no hbp_basedataconfig row for the form, status is set to "A" and isEdit is false.
        service.setPageStatus("caqm_assessform", view.getModel());
        assertEquals("A", bill.getString("status"));
        assertFalse(service.isEdit("caqm_assessform", view.getModel()));
        // Once a config row for the form exists, the status "C" already on the bill is kept and
        // the page counts as editable.
        save("hbp_basedataconfig", "formid", "caqm_assessform", "isaudit", true, "enablestatus", "10");
        bill.set("status", "C");
        service.setPageStatus("caqm_assessform", view.getModel());
        assertEquals("C", bill.getString("status"));
        assertTrue(service.isEdit("caqm_assessform", view.getModel()));
    }

    /**
     * Reads a property's business-changed flag by ordinal; it works on entry rows as well as on
     * the bill.
     */
    private static boolean changed(DynamicObject obj, String field) {
        return obj.getDataEntityState().isBizChanged(obj.getDataEntityType().getProperties().get(field).getOrdinal());
    }
}
