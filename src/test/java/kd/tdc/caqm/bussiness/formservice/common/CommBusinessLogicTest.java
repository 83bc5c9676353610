/*
 * Tests how a message config is chosen through rule-engine policies and copied onto a bill. The
 * rule helper saves a brm policy and a rule that returns a caqm_cermessconfig id for bills whose
 * org has a given number. The bill helper saves a bill under a new org and reads it back with the
 * fields the copy writes to. Apply bills are matched through the caqm_messconfig policy with
 * result key cermess. Appeal bills are matched through caqm_appealmessconfig with result key
 * cerappealmess.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.MessConfigApplicationService;

/**
 * The message config matched by the rule engine (brm) and its tag copied onto the bill.
 */
public class CommBusinessLogicTest {

    @BeforeEach
    public void reset() {
        // Clears saved policies, rules and bills so each test's rule setup is the only one
        // present.
        DataStore.clear();
    }

    /** A policy whose rule gives the config for bills of the org with that number. */
    private static void rule(String policyNumber, String param, String orgNumber, String resultKey, DynamicObject config) {
        // The policy number also serves as its scene.
        DynamicObject policy = save("brm_policy_edit", "number", policyNumber, "scene", policyNumber);
        // The condition field is built from the bill's parameter name, for example
        // "cerapply.org.number", and must equal orgNumber for the rule to give the config in
        // resultid.
        save("brm_rule", "policy", policy, "condfield", param + ".org.number", "condvalue", orgNumber,
                "resultkey", resultKey, "resultentity", "caqm_cermessconfig", "resultid", config.getLong("id"));
    }

    private static DynamicObject bill(String entity, String orgNumber) {
        // Org number and name are the same value, so each call makes an org that the rules can
        // match by number.
        DynamicObject org = save("bos_org", "number", orgNumber, "name", orgNumber);
        DynamicObject bill = save(entity, "billno", "B-" + orgNumber, "org", org);
        // Reads the bill back with msgcontent_tag and imageurl selected, so the returned object
        // carries the properties getAndSetPcContentTag writes.
        return new HRBaseServiceHelper(entity).queryOne("id,billno,org,msgcontent_tag,imageurl", bill.getLong("id"));
    }

    @Test
    public void matchedConfigTagIsCopiedOntoTheBill() {
        DynamicObject applyConfig = save("caqm_cermessconfig", "number", "M1", "pccontent_tag", "<b>certified</b>",
                "selectcustompicpc", "/img/cert.png");
        DynamicObject appealConfig = save("caqm_cermessconfig", "number", "M2", "pccontent_tag", "appeal tag",
                "selectcustompicpc", "/img/appeal.png");
        // The two policies differ in parameter and result key. Both match ORG1 but give different
        // configs, M1 and M2.
        rule("caqm_messconfig", "cerapply", "ORG1", "cermess", applyConfig);
        rule("caqm_appealmessconfig", "appealdeal", "ORG1", "cerappealmess", appealConfig);

        DynamicObject apply = bill("caqm_cerapplybill", "ORG1");
        // A match returns true and copies pccontent_tag to msgcontent_tag and selectcustompicpc to
        // imageurl.
        assertTrue(CommBusinessLogic.getAndSetPcContentTag(apply, "caqm_cerapplybill"));
        assertEquals("<b>certified</b>", apply.getString("msgcontent_tag"));
        assertEquals("/img/cert.png", apply.getString("imageurl"));

        DynamicObject appeal = bill("caqm_appealdealbill", "ORG1");
        assertTrue(CommBusinessLogic.getAndSetPcContentTag(appeal, "caqm_appealdealbill"));
        assertEquals("appeal tag", appeal.getString("msgcontent_tag"));
        assertEquals("/img/appeal.png", appeal.getString("imageurl"));
        // The appeal lookup alone resolves the bill to M2, the config that its tag came from.
        assertEquals("M2", ServiceFactory.getService(MessConfigApplicationService.class)
                .queryAppealMessConfigInfo(appeal).getString("number"));
    }

    @Test
    public void noMatchGivesNoneAndEmptyConfigValuesGiveBlanks() {
        // A config with no tag and no picture checks what is copied when the matched values are
        // empty.
        DynamicObject bare = save("caqm_cermessconfig", "number", "M3");
        rule("caqm_messconfig", "cerapply", "ORG1", "cermess", bare);
        MessConfigApplicationService service = ServiceFactory.getService(MessConfigApplicationService.class);

        // ORG2 matches no rule, so the query gives null, the copy returns false, and the tag stays
        // empty.
        DynamicObject other = bill("caqm_cerapplybill", "ORG2");
        assertNull(service.queryMessConfigInfo(other));
        assertFalse(CommBusinessLogic.getAndSetPcContentTag(other, "caqm_cerapplybill"));
        assertEquals("", other.getString("msgcontent_tag"));
        // No appeal policy at all: no config either.
        assertFalse(CommBusinessLogic.getAndSetPcContentTag(bill("caqm_appealdealbill", "ORG1"), "caqm_appealdealbill"));

        DynamicObject apply = bill("caqm_cerapplybill", "ORG1");
        assertEquals("M3", service.queryMessConfigInfo(apply).getString("number"));
        // A matched but empty config still returns true and writes a single space into both
        // fields.
        assertTrue(CommBusinessLogic.getAndSetPcContentTag(apply, "caqm_cerapplybill"));
        assertEquals(" ", apply.getString("msgcontent_tag"));
        assertEquals(" ", apply.getString("imageurl"));
    }
}
