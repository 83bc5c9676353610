/*
 * Checks that triggering communication for an appeal stores one communication bill per handler
 * user, each copying the appeal's bill number, person and certification application with status
 * "10". The appeal is re-read through the employee appeal service so that trigerComm receives the
 * fields it reads. The bills are then read back by appeal id, both singly and as a list, and empty
 * or null input is checked to store nothing.
 */
package kd.tdc.caqm.bussiness.application.service.appeal;

import static kd.tdc.caqm.bussiness.TestSeed.clearStore;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Communication bills for an appeal.
 */
public class AppealCommApplicationServiceTest {

    private final AppealCommApplicationService service = ServiceFactory.getService(AppealCommApplicationService.class);

    @BeforeEach
    void reset() {
        // The 7 passed here is the creator that the assertions below expect on every stored bill.
        clearStore(7L);
    }

    @Test
    void trigerCommSavesOneBillPerUser() {
        DynamicObject person = save("hrpi_person", "name", "Ann", "number", "P1");
        DynamicObject apply = save("caqm_cerapplybill", "billno", "CA-1", "person", person);
        DynamicObject u1 = save("bos_user", "name", "U1");
        DynamicObject u2 = save("bos_user", "name", "U2");
        long appealId = save("caqm_cerappealbill", "billno", "AP-1", "person", person, "cerapply", apply).getLong("id");
        // The select list names the appeal fields that trigerComm copies onto each communication
        // bill.
        DynamicObject appeal = ServiceFactory.getService(EmpAppealApplicationService.class)
                .queryOneById("id,billno,person,org,cerapply,cerstand,cerlevel", appealId);

        DynamicObject[] bills = service.trigerComm(appeal, Arrays.asList(u1.getLong("id"), u2.getLong("id")));

        DynamicObject[] stored = service.queryCommByAppealId("id,billno,person,cerapply,commstatus,handler,creator,billstatus", appeal.getLong("id"));
        assertEquals(2, bills.length);
        assertEquals(2, stored.length);
        for (DynamicObject bill : stored) {
            assertEquals("AP-1", bill.getString("billno"));
            assertEquals("10", bill.getString("commstatus"));
            assertEquals(person.getLong("id"), bill.getLong("person.id"));
            assertEquals("CA-1", bill.getString("cerapply.billno"));
            assertEquals(7L, bill.getLong("creator"));
        }
        // Handlers follow the order of the user ids: bills[0] gets U1 and bills[1] gets U2.
        assertEquals("U1", service.queryOneById("id,handler", bills[0].getLong("id")).getString("handler.name"));
        assertEquals("U2", service.queryOneById("id,handler", bills[1].getLong("id")).getString("handler.name"));

        // An empty user list or a null appeal returns null and saves nothing, which the count
        // still being 2 on the next lines confirms.
        assertNull(service.trigerComm(appeal, Collections.<Long>emptyList()));
        assertNull(service.trigerComm(null, Arrays.asList(u1.getLong("id"))));
        assertEquals(2, service.queryCommByAppealIds("id", Arrays.asList(appeal.getLong("id"))).length);
    }
}
