/*
 * Checks the result notice and result change confirm pages built from an operation's validation
 * result. seed saves three application bills and selects all three in a list view: one passed and
 * notified, one failed and appealed, and one notified with no result. It also points the plugin
 * and the form operation at them. confirm passes a validation result to handleValidateResult,
 * expects true and returns the last form shown; rows indexes that page's export rows by bill
 * number. Each test ends by checking that the close callback copies the returned values into the
 * operate option.
 */
package kd.tdc.caqm.bussiness.formservice;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.values;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * The result notice and result change confirm pages and their options.
 */
public class BatchConfirmFormServiceTest {

    private DynamicObject passed;
    private DynamicObject noResult;
    /**
     * The list view records each form it is asked to show, which lets confirm pick up the page the
     * service opened.
     */
    private final ListView listView = new ListView(new FormDataModel(new DynamicObject()));
    private final AbstractListPlugin plugin = new AbstractListPlugin() { };
    private final FormOperate operate = new FormOperate();

    @BeforeEach
    void seed() {
        DataStore.clear();
        passed = apply("CA-1", "Ann", "10", true, false);
        DynamicObject failed = apply("CA-2", "Bob", "20", false, true);
        noResult = apply("CA-3", "Cy", "", true, false);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject bill : new DynamicObject[]{passed, failed, noResult}) {
            rows.add(new ListSelectedRow(bill.getLong("id")));
        }
        listView.setSelectedRows(rows);
        plugin.setView(listView);
        operate.setEntityId("caqm_cerapplybill");
        operate.setListSelectedData(rows);
    }

    /**
     * Each bill gets its own standard, named Java, and its own person, numbered "N-" plus the
     * name.
     */
    private static DynamicObject apply(String billNo, String name, String result, boolean notified, boolean appealed) {
        return save("caqm_cerapplybill", "billno", billNo, "cerresult", result,
                "isresultnotice", notified, "isappreal", appealed, "cerstand", save("caqm_qualistandard", "name", "Java"),
                "person", save("hrpi_person", "name", name, "number", "N-" + name));
    }

    /**
     * Both services are driven through the shared batch confirm base type, and the newest shown
     * form is the page under test.
     */
    private FormShowParameter confirm(Object service, OperationResult result) {
        assertTrue(((kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService) service)
                .handleValidateResult(result, operate, plugin));
        return listView.getShownForms().get(listView.getShownForms().size() - 1);
    }

    /**
     * Collectors.toMap rejects duplicate keys, so this relies on bill numbers being unique within
     * the page.
     */
    private static Map<String, Map<String, Object>> rows(FormShowParameter page) {
        return ((List<Map<String, Object>>) page.getCustomParams().get("exportdatalist")).stream()
                .collect(Collectors.toMap(r -> (String) r.get("billno"), r -> r));
    }

    @Test
    void resultNoticeConfirmPageAndSendOption() {
        ResultNoticeFormService service = ServiceFactory.getService(ResultNoticeFormService.class);
        OperationResult result = new OperationResult();
        // The errors mark CA-3 and CA-1 as failing; CA-2 has no error and fits. That gives 3 in
        // all, 1 fitting and 2 not fitting.
        result.addError(noResult.getLong("id"), "no result");
        result.addError(passed.getLong("id"), "sending");
        FormShowParameter page = confirm(service, result);
        assertEquals("caqm_cerresultnotice", page.getFormId());
        assertEquals("_submaintab_", page.getOpenStyle().getTargetKey());
        assertEquals("resultnotice_closed", page.getCloseCallBack().getActionId());
        Map<String, Object> p = page.getCustomParams();
        // lbl_final is "0" because the only fitting bill, CA-2, was never notified.
        assertEquals(Arrays.asList("将要给3个员工发送结果通知，其中：", "1", "2", "0", "caqm_cerapplybill"),
                values(p, "lbl_allnum", "lbl_fitnum", "lbl_nofitnum", "lbl_final", "entityNumber"));
        Map<String, Map<String, Object>> rows = rows(page);
        // CA-1 fails with its own error text as the reason, and gets a resend tip because it was
        // already notified; its "10" result appears as a label.
        assertEquals(Arrays.asList("否", "sending", "已发送过结果通知", "通过", "Java", "Ann"), values(rows.get("CA-1"),
                "isoperatersuccess", "cannotoperatereason", "resendtip", "cerresult", "cerstand", "name"));
        assertEquals(Arrays.asList("是", "不通过"), values(rows.get("CA-2"), "isoperatersuccess", "cerresult"));
        // CA-3's reason is fixed text from the service, not its "no result" error message.
        assertEquals("仅可向已有认证结果的员工发送通知", rows.get("CA-3").get("cannotoperatereason"));
        // Without failures only the notified bill with a result counts as already sent.
        assertEquals("1", confirm(service, new OperationResult()).getCustomParams().get("lbl_final"));

        OperateOption option = OperateOption.create();
        // The radiosend value returned from the page is stored on the option under the same key.
        service.handleClosedCallBack(new ClosedCallBackEvent("resultnotice_closed", Collections.singletonMap("radiosend", "all")), option);
        assertEquals("all", option.getVariableValue("radiosend"));
    }

    @Test
    void changeResultConfirmPageAndOption() {
        ChgResultFormService service = ServiceFactory.getService(ChgResultFormService.class);
        OperationResult result = new OperationResult();
        result.addError(noResult.getLong("id"), "no result");
        // Both errors fall on CA-3, which is counted once, giving 2 fitting and 1 not fitting; its
        // reason joins the two messages with the system line separator.
        result.addError(noResult.getLong("id"), "locked");
        FormShowParameter page = confirm(service, result);
        assertEquals("caqm_chgcerresult", page.getFormId());
        assertEquals("chgresult_closed", page.getCloseCallBack().getActionId());
        Map<String, Object> p = page.getCustomParams();
        assertEquals(Arrays.asList("将要调整3个员工的认证结果，其中：", "2", "1"), values(p, "lbl_allnum", "lbl_fitnum", "lbl_nofitnum"));
        Map<String, Map<String, Object>> rows = rows(page);
        assertEquals(Arrays.asList("是", "否", "是", "否"), Arrays.asList(rows.get("CA-1").get("canchangeresult"),
                rows.get("CA-1").get("isappreal"), rows.get("CA-2").get("isappreal"), rows.get("CA-3").get("canchangeresult")));
        assertEquals("no result" + System.lineSeparator() + "locked", rows.get("CA-3").get("cannotoperatereason"));

        OperateOption option = OperateOption.create();
        Map<String, Object> returned = new HashMap<>();
        returned.put("result", "10");
        returned.put("reason", "re-examined");
        // The chosen result and reason returned by the page are copied into the option under the
        // same keys.
        service.handleClosedCallBack(new ClosedCallBackEvent("chgresult_closed", returned), option);
        assertEquals("10", option.getVariableValue("result"));
        assertEquals("re-examined", option.getVariableValue("reason"));
    }
}
