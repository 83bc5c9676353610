/*
 * Checks that the current user's workbench pending lists combine the permission snapshot from
 * PermInfoService with each service's own status and handler filters. reset stores the caqm app,
 * two users, a bos org and two admin orgs. It grants only the first user a function permission and
 * an admin-org scope on five bill entities, adds bos-org scope rows and a data rule on application
 * bill numbers. The test seeds matching and non-matching bills of each kind and compares the bill
 * numbers returned for each entity's snapshot, first for the granted user and then for the other
 * one.
 */
package kd.tdc.caqm.bussiness.application.service.workBench;

import static kd.tdc.caqm.bussiness.TestSeed.billNos;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.service.ApplyApplicationService;
import kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.QualApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService;
import kd.tdc.caqm.bussiness.application.service.appeal.AppealDealApplicationService;
import kd.tdc.caqm.bussiness.formservice.workbench.PermInfoService;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * The workbench pending lists, from the permission snapshot of PermInfoService.
 */
public class PremInfoInterfaceTest {

    private DynamicObject me;
    private DynamicObject other;
    private DynamicObject bosOrg;
    private DynamicObject adminOrg;
    private DynamicObject otherAdminOrg;

    @BeforeEach
    public void reset() {
        // DataStore.clear leaves no current user, so reset sets it explicitly at the end.
        DataStore.clear();
        save("bos_app", "number", "caqm", "appid", "23I=2OCSI59N");
        me = save("bos_user", "number", "me");
        other = save("bos_user", "number", "other");
        bosOrg = save("bos_org", "number", "O1");
        adminOrg = save("haos_adminorghr", "datastatus", "1", "enable", "1");
        // The admin org's boid is its own id, which exists only after the first save, hence the
        // second save.
        adminOrg.set("boid", adminOrg.getLong("id"));
        new HRBaseServiceHelper("haos_adminorghr").saveOne(adminOrg);
        otherAdminOrg = save("haos_adminorghr", "datastatus", "1", "enable", "1", "boid", 1L);
        for (String entity : new String[]{"caqm_cerapplybill", "caqm_qualexamine", "caqm_examschedule",
                "caqm_appealdealbill", "caqm_appealarrange"}) {
            // Each of the five entities gets a function-permission row and an admin-org scope row
            // for me only; the other user gets neither.
            save("perm_userperm", "user", me, "entitynum", entity, "permitem", "47150e89000000ac");
            save("perm_userorg", "user", me, "viewtype", "adminorg", "entitynum", entity, "org", adminOrg.getLong("id"));
        }
        save("perm_userorg", "user", me, "viewtype", "34", "entitynum", "", "org", bosOrg.getLong("id"));
        // Deal bills get all-org rows for both view types, which is why AD-OTHERORG passes the org
        // filter below.
        save("perm_userorg", "user", me, "viewtype", "adminorg", "entitynum", "caqm_appealdealbill", "isall", true);
        save("perm_userorg", "user", me, "viewtype", "34", "entitynum", "caqm_appealdealbill", "isall", true);
        // The data rule drops application bills numbered RULED, even though that bill matches
        // every other filter.
        save("hrcs_datarule", "user", me, "entitynum", "caqm_cerapplybill", "field", "billno", "op", "!=", "value", "RULED");
        RequestContext.get().setCurrUserId(me.getLong("id"));
    }

    /**
     * Builds a multi-basedata handler collection whose rows each point at one user through
     * fbasedataid.
     */
    private static MulBasedataDynamicObjectCollection users(DynamicObject... users) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (DynamicObject user : users) {
            rows.addNew().set("fbasedataid", user);
        }
        return rows;
    }

    private static Set<String> set(String... numbers) {
        return new TreeSet<>(Arrays.asList(numbers));
    }

    /**
     * Saves an application bill with the status fields the pending filter tests, under the given
     * bos org and historical admin org.
     */
    private DynamicObject apply(String billno, String actvstatus, String cerstatus, String isempcer, DynamicObject org,
                                DynamicObject adminOrgHis) {
        return save("caqm_cerapplybill", "billno", billno, "actvstatus", actvstatus, "cerstatus", cerstatus,
                "isempcer", isempcer, "org", org, "adminorghis", adminOrgHis);
    }

    @Test
    public void pendingBillsOfTheCurrentUserNarrowedByPermission() {
        DynamicObject otherOrg = save("bos_org", "number", "O2");
        // CA-1 and CA-2 qualify, so activity "38" and isempcer "0" also pass. The others drop out:
        // CA-OTHERORG on bos org, CA-OTHERADMIN on admin org, CA-SELF on activity "10", CA-EMP on
        // isempcer "2", CA-DONE on cerstatus "30" and RULED on the data rule.
        apply("CA-1", "20", "20", "1", bosOrg, adminOrg);
        apply("CA-2", "38", "20", "0", bosOrg, adminOrg);
        apply("CA-OTHERORG", "20", "20", "1", otherOrg, adminOrg);
        apply("CA-OTHERADMIN", "20", "20", "1", bosOrg, otherAdminOrg);
        apply("CA-SELF", "10", "20", "1", bosOrg, adminOrg);
        apply("CA-EMP", "20", "20", "2", bosOrg, adminOrg);
        apply("CA-DONE", "20", "30", "1", bosOrg, adminOrg);
        apply("RULED", "20", "20", "1", bosOrg, adminOrg);
        // Only Q-1 lists me as a handler with status "10"; Q-DONE lists me but has status "20".
        save("caqm_qualexamine", "billno", "Q-1", "qualstatus", "10", "qualhandlers", users(other, me));
        save("caqm_qualexamine", "billno", "Q-OTHER", "qualstatus", "10", "qualhandlers", users(other));
        save("caqm_qualexamine", "billno", "Q-DONE", "qualstatus", "20", "qualhandlers", users(me));
        // Schedules need status "10" and me among the arrange handlers, which holds only for E-1.
        save("caqm_examschedule", "billno", "E-1", "examinestatus", "10", "arrangehandlers", users(me));
        save("caqm_examschedule", "billno", "E-OTHER", "examinestatus", "10", "arrangehandlers", users(other));
        save("caqm_examschedule", "billno", "E-STARTED", "examinestatus", "20", "arrangehandlers", users(me));
        // AA-1 counts because me is one of its two handlers; AA-OTHER has only the other user.
        save("caqm_appealarrange", "billno", "AA-1", "arrangestatus", "10", "arrangehandlers", users(me, other));
        save("caqm_appealarrange", "billno", "AA-OTHER", "arrangestatus", "10", "arrangehandlers", users(other));
        save("caqm_appealdealbill", "billno", "AD-1", "dealstatus", "10", "org", bosOrg, "adminorghis", adminOrg,
                "actvstatus", "20", "appealstatus", "20");
        save("caqm_appealdealbill", "billno", "AD-OTHERORG", "dealstatus", "10", "org", otherOrg, "adminorghis", otherAdminOrg);
        save("caqm_appealdealbill", "billno", "AD-DONE", "dealstatus", "20", "org", bosOrg, "adminorghis", adminOrg,
                "actvstatus", "40", "appealstatus", "20");

        Map<String, PermInfoBo> perms = ServiceFactory.getService(PermInfoService.class).queryPermInfoByEntityName();
        String select = "id,billno";
        assertEquals(set("CA-1", "CA-2"), billNos(ServiceFactory.getService(ApplyApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_cerapplybill"))));
        assertEquals(set("Q-1"), billNos(ServiceFactory.getService(QualApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_qualexamine"))));
        assertEquals(set("E-1"), billNos(ServiceFactory.getService(ArrangeApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_examschedule"))));
        assertEquals(set("AA-1"), billNos(ServiceFactory.getService(AppealArrangeApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_appealarrange"))));
        AppealDealApplicationService deal = ServiceFactory.getService(AppealDealApplicationService.class);
        // Deal bills: all orgs granted, so only the status decides.
        assertEquals(set("AD-1", "AD-OTHERORG"), billNos(deal.queryByPermInfo(select, perms.get("caqm_appealdealbill"))));
        // The process list takes AD-1 and AD-DONE. AD-OTHERORG, saved without an activity or
        // appeal status, is left out.
        assertEquals(set("AD-1", "AD-DONE"), billNos(deal.queryAppealDealByProcess(select, perms.get("caqm_appealdealbill"))));

        // The other user handles the rest but holds no function permission: nothing at all.
        RequestContext.get().setCurrUserId(other.getLong("id"));
        // The snapshot is built for the current user, so it must be read again after the switch.
        perms = ServiceFactory.getService(PermInfoService.class).queryPermInfoByEntityName();
        // Q-1, Q-OTHER and E-OTHER all list this user as a handler, yet both lists come back
        // empty.
        assertEquals(set(), billNos(ServiceFactory.getService(QualApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_qualexamine"))));
        assertEquals(set(), billNos(ServiceFactory.getService(ArrangeApplicationService.class)
                .queryByPermInfo(select, perms.get("caqm_examschedule"))));
    }
}
