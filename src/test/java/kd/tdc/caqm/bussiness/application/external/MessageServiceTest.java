/*
 * Runs each send variant of MessageService and checks that every send leaves one caqm_msgmaintain
 * log row pointing at the msg_message it created, with the right receivers, link, sender and
 * status. Before each test the store is cleared with 501, which the assertions then expect as
 * creator and sender, and domain.contextUrl is set with surrounding spaces. The after hook removes
 * that property again. A second test looks up message ids through the log and then retracts or
 * deletes the messages.
 */
package kd.tdc.caqm.bussiness.application.external;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Message-centre sends through MessageService, each logged in caqm_msgmaintain, then retract and delete.
 */
public class MessageServiceTest {

    private final MessageService service = ServiceFactory.getService(MessageService.class);

    @BeforeEach
    public void reset() {
        clearStore(501L);
        System.setProperty("domain.contextUrl", " http://host/app ");
    }

    @AfterEach
    public void restore() {
        // Removing the property stops this URL from reaching other tests that run in the same JVM.
        System.clearProperty("domain.contextUrl");
    }

    /** The bill's one log row (billid, entityname, type, msgid, status, creator, createtime). */
    private static DynamicObject log(long billId) {
        // The assertion expects exactly one log row per bill, so each test uses a given bill id
        // for only one send.
        DynamicObject[] rows = new HRBaseServiceHelper("caqm_msgmaintain").query("id,billid,entityname,type,msgid,status,"
                + "creator,createtime", new QFilter[]{new QFilter("billid", "=", billId)});
        assertEquals(1, rows.length);
        return rows[0];
    }

    private static DynamicObject message(long msgId) {
        return new HRBaseServiceHelper("msg_message").queryOne("id,userids,bizdataid,templatenumber,contenturl,senderid,status", msgId);
    }

    @Test
    public void sendsAreLoggedWithTheLinkAndTheirUsers() {
        // The relation row lets sendTemplateMessageWithPersonId turn the person id into a
        // receiving user id.
        DynamicObject person = save("hrpi_person", "name", "Ann");
        DynamicObject user = save("bos_user", "number", "u1");
        save("hrpi_personuserrel", "person", person, "user", user);

        service.sendTemplateMessage(100L, Arrays.asList(11L, 12L), "caqm_examschedule", "caqm_examschedule");
        service.sendTemplateMessage(200L, 21L, "caqm_cerexamine", "caqm_arrtoexamine");
        service.sendTemplateMessageWithPersonId(300L, person.getLong("id"), "caqm_empselfassess", "caqm_empself");
        service.sendTemplateMessageNoBtn(400L, 41L, "caqm_cerresolution", "caqm_reso");
        service.sendTemplateMessageNoBtn(500L, Arrays.asList(51L, 52L), "caqm_appealexambill", "caqm_appealexam");

        // For bill 100, entityname and type carry the third and fourth arguments, status starts at
        // 10, and both the log creator and the message sender are 501.
        DynamicObject row = log(100L);
        assertEquals("caqm_examschedule", row.getString("entityname"));
        assertEquals("caqm_examschedule", row.getString("type"));
        assertEquals("10", row.getString("status"));
        assertEquals(501L, row.getLong("creator"));
        assertNotNull(row.getDate("createtime"));
        DynamicObject sent = message(row.getLong("msgid"));
        // A receiver list is joined with commas in the given order. The link is the trimmed
        // context URL, a slash, then formId from the entity and formPkId from the bill id.
        assertEquals("11,12", sent.getString("userids"));
        assertEquals(100L, sent.getLong("bizdataid"));
        assertEquals("caqm_examschedule", sent.getString("templatenumber"));
        assertEquals(501L, sent.getLong("senderid"));
        assertEquals("http://host/app/?formId=caqm_examschedule&formPkId=100", sent.getString("contenturl"));

        assertEquals("21", message(log(200L).getLong("msgid")).getString("userids"));
        DynamicObject toPerson = message(log(300L).getLong("msgid"));
        // The only receiver is the user linked to the person, and the link names the entity
        // caqm_empselfassess with bill 300.
        assertEquals(String.valueOf(user.getLong("id")), toPerson.getString("userids"));
        assertEquals("http://host/app/?formId=caqm_empselfassess&formPkId=300", toPerson.getString("contenturl"));
        // Without the button the message carries no link, but the send is still logged.
        DynamicObject noBtn = message(log(400L).getLong("msgid"));
        assertEquals("41", noBtn.getString("userids"));
        assertEquals("", noBtn.getString("contenturl"));
        assertEquals("51,52", message(log(500L).getLong("msgid")).getString("userids"));
    }

    @Test
    public void queryMessageIdRetractAndDelete() {
        // Bill 7 gets two caqm_cerexamine sends and one caqm_cerresolution send, and bill 8 gets
        // one more caqm_cerexamine send, so the query over both bills returns 3.
        service.sendTemplateMessage(7L, 31L, "caqm_cerexamine", "caqm_arrtoexamine");
        service.sendTemplateMessage(7L, 32L, "caqm_cerexamine", "caqm_arrtoexamine");
        service.sendTemplateMessage(7L, 33L, "caqm_cerresolution", "caqm_reso");
        service.sendTemplateMessage(8L, 34L, "caqm_cerexamine", "caqm_arrtoexamine");

        // Only that entity's messages of the bills, one id per logged send.
        List<Long> ids = service.queryMessageId(Collections.singletonList(7L), "caqm_cerexamine");
        // The ids come back in send order, as the receivers 31 then 32 show.
        assertEquals(Arrays.asList("31", "32"), Arrays.asList(message(ids.get(0)).getString("userids"),
                message(ids.get(1)).getString("userids")));
        assertEquals(3, service.queryMessageId(Arrays.asList(7L, 8L), "caqm_cerexamine").size());
        assertTrue(service.queryMessageId(Collections.singletonList(9L), "caqm_cerexamine").isEmpty());

        // Retracting and deleting only change the status of the stored message, so message() can
        // still read both rows afterwards.
        service.retractMessage(ids.get(0));
        service.deleteMessage(ids.get(1));
        assertEquals("retracted", message(ids.get(0)).getString("status"));
        assertEquals("deleted", message(ids.get(1)).getString("status"));
    }
}
