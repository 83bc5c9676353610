/*
 * Tests the message maintenance service together with the message service. Messages sent for a
 * bill are logged per bill, entity and template type, and dismissing retracts only the matching
 * ones. The test sends messages, reads the send-time queries, dismisses, then checks each log
 * row's status, its modifier and the message's own status. The dismiss call records the request
 * context's current user as modifier, so that user is set before each dismiss.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.MessageService;

/**
 * Dismissing a bill's messages (retract, status "20") and reading the send times of the live ones.
 */
public class MsgMaintainApplicationServiceTest {

    private final MessageService messages = ServiceFactory.getService(MessageService.class);
    private final MsgMaintainApplicationService service = ServiceFactory.getService(MsgMaintainApplicationService.class);

    @BeforeEach
    public void reset() {
        // Empties the shared store before each test, so counts such as the three live messages
        // below only see this test's sends.
        clearStore(601L);
    }

    private static DynamicObject[] log(long billId) {
        // Reads every log row of one bill, with the fields the assertions check.
        return new HRBaseServiceHelper("caqm_msgmaintain").query("id,billid,entityname,type,msgid,status,modifier,modifytime,createtime",
                new QFilter[]{new QFilter("billid", "=", billId)});
    }

    private static String messageStatus(long msgId) {
        return new HRBaseServiceHelper("msg_message").queryOne("id,status", msgId).getString("status");
    }

    @Test
    public void dismissingRetractsTheBillsMessagesOfThatTemplate() {
        // Bill 10 gets two messages of the checked template and one of another template, and bill
        // 11 gets one of the checked template.
        messages.sendTemplateMessage(10L, 1L, "caqm_cerexamine", "caqm_arrtoexamine");
        messages.sendTemplateMessage(10L, 2L, "caqm_cerexamine", "caqm_arrtoexamine");
        messages.sendTemplateMessage(10L, 3L, "caqm_cerexamine", "caqm_other");
        messages.sendTemplateMessage(11L, 4L, "caqm_cerexamine", "caqm_arrtoexamine");
        assertTrue(service.selectMsgCreatetime(10L, "caqm_cerexamine", "caqm_arrtoexamine") > 0);
        // The batch query returns one row per live message, not per bill: two for bill 10 plus one
        // for bill 11 gives 3.
        assertEquals(3, service.batchSelectMsgCreatetime(Arrays.asList(10L, 11L), "caqm_cerexamine", "caqm_arrtoexamine").length);

        RequestContext.get().setCurrUserId(602L);
        service.dismissingMsg(10L, "caqm_cerexamine", "caqm_arrtoexamine");

        // Rows of the dismissed template must be status 20, retracted and modified by user 602;
        // the other template's row keeps status 10, stays sent and has no modifier.
        for (DynamicObject row : log(10L)) {
            boolean sameType = "caqm_arrtoexamine".equals(row.getString("type"));
            assertEquals(sameType ? "20" : "10", row.getString("status"));
            assertEquals(sameType ? "retracted" : "sent", messageStatus(row.getLong("msgid")));
            assertEquals(sameType ? 602L : 0L, row.getLong("modifier"));
        }
        // Bill 11 shares the template but is untouched, because dismissing is scoped to one bill
        // id.
        assertEquals("10", log(11L)[0].getString("status"));
        assertEquals("sent", messageStatus(log(11L)[0].getLong("msgid")));
        // Dismissed messages no longer count as sent.
        assertEquals(0L, service.selectMsgCreatetime(10L, "caqm_cerexamine", "caqm_arrtoexamine"));
        assertTrue(service.selectMsgCreatetime(10L, "caqm_cerexamine", "caqm_other") > 0);
        // Only bill 11's message is still live.
        DynamicObject[] live = service.batchSelectMsgCreatetime(Arrays.asList(10L, 11L), "caqm_cerexamine", "caqm_arrtoexamine");
        assertEquals(1, live.length);
        assertEquals(11L, live[0].getLong("billid"));

        // Dismissed rows are left alone: a message deleted meanwhile is not retracted again.
        long msgId = log(10L)[0].getLong("msgid");
        messages.deleteMessage(msgId);
        RequestContext.get().setCurrUserId(603L);
        service.dismissingMsg(10L, "caqm_cerexamine", "caqm_arrtoexamine");
        assertEquals("deleted", messageStatus(msgId));
        // The modifier is still 602, so the second dismiss by user 603 rewrote no row that was
        // already in status 20.
        assertEquals(602L, log(10L)[0].getLong("modifier"));
    }
}
