/*
 * Checks the permission snapshot PermInfoService builds per workbench entity, and
 * PermissionFormService's org lists, from records seeded into DataStore. reset() seeds the app and
 * a user and makes that user current in RequestContext, and every later seed refers to that user
 * id, so reset must run first. Function permission comes from perm_userperm rows, data rules from
 * hrcs_datarule and org scope from perm_userorg rows split by viewtype. Where no org applies, the
 * services return the single id 0 rather than an empty set.
 */
package kd.tdc.caqm.bussiness.formservice.workbench;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.formservice.PermissionFormService;
import kd.tdc.caqm.common.bo.workbench.PermInfoBo;

/**
 * The current user's permission snapshot per workbench entity, from the permission stand-ins.
 */
public class PermInfoServiceTest {

    /**
     * Permission item written on every grant row.
     */
    private static final String VIEW = "47150e89000000ac";
    private long user;

    @BeforeEach
    public void reset() {
        DataStore.clear();
        save("bos_app", "number", "caqm", "appid", "23I=2OCSI59N");
        user = save("bos_user", "number", "u1").getLong("id");
        RequestContext.get().setCurrUserId(user);
    }

    /**
     * Gives the current user function permission on one entity.
     */
    private void grant(String entity) {
        save("perm_userperm", "user", user, "entitynum", entity, "permitem", VIEW);
    }

    /** Two versions of one admin org (boid = the first version's id); returns their ids. */
    private static long[] adminOrgVersions() {
        // The first version is saved once to get an id, then given that id as its own boid and
        // saved again.
        DynamicObject first = save("haos_adminorghr", "datastatus", "1", "enable", "1");
        first.set("boid", first.getLong("id"));
        new HRBaseServiceHelper("haos_adminorghr").saveOne(first);
        DynamicObject second = save("haos_adminorghr", "boid", first.getLong("id"), "datastatus", "1", "enable", "1");
        // A third version shares the boid but has datastatus 0; it is not among the returned ids,
        // and the expected admin org set leaves it out.
        save("haos_adminorghr", "boid", first.getLong("id"), "datastatus", "0", "enable", "1");
        return new long[]{first.getLong("id"), second.getLong("id")};
    }

    @Test
    public void snapshotPerWorkbenchEntity() {
        // Four entities are granted; caqm_examschedule and caqm_appealarrange are never granted
        // yet still show up as snapshot keys.
        for (String entity : new String[]{"caqm_cerapplybill", "caqm_qualexamine", "caqm_appealdealbill", "caqm_cerplan"}) {
            grant(entity);
        }
        save("hrcs_datarule", "user", user, "entitynum", "caqm_cerapplybill", "field", "billno", "op", "!=", "value", "X");
        long[] versions = adminOrgVersions();
        // Only the first version is granted, yet the apply bill reports both versions that share
        // its boid and have datastatus 1.
        save("perm_userorg", "user", user, "viewtype", "adminorg", "entitynum", "caqm_cerapplybill", "org", versions[0]);
        save("perm_userorg", "user", user, "viewtype", "adminorg", "entitynum", "caqm_appealdealbill", "isall", true);
        // A viewtype 34 row with an empty entitynum applies across entities: both the apply bill
        // and the appeal deal bill report 7001 as their bos org.
        save("perm_userorg", "user", user, "viewtype", "34", "entitynum", "", "org", 7001L);
        // For the deal bill, isall on viewtype 34 sets isAllBosOrgPrem, yet its id set still holds
        // 7001 from the blank-entity row.
        save("perm_userorg", "user", user, "viewtype", "34", "entitynum", "caqm_appealdealbill", "isall", true);

        Map<String, PermInfoBo> perms = ServiceFactory.getService(PermInfoService.class).queryPermInfoByEntityName();

        // Six keys: the four granted entities plus the two ungranted ones named above.
        assertEquals(new HashSet<>(Arrays.asList("caqm_cerapplybill", "caqm_qualexamine", "caqm_examschedule",
                "caqm_appealdealbill", "caqm_appealarrange", "caqm_cerplan")), perms.keySet());
        PermInfoBo apply = perms.get("caqm_cerapplybill");
        assertTrue(apply.isFunctionPerm());
        assertFalse(apply.isAllAdminOrgPrem());
        assertEquals(new HashSet<>(Arrays.asList(versions[0], versions[1])), apply.getAdminOrgIds());
        assertFalse(apply.isAllBosOrgPrem());
        assertEquals(Collections.singleton(7001L), apply.getBosOrgIds());

        PermInfoBo deal = perms.get("caqm_appealdealbill");
        assertTrue(deal.isAllAdminOrgPrem());
        // isall on the adminorg row gives the id set {0} instead of listing orgs.
        assertEquals(Collections.singleton(0L), deal.getAdminOrgIds());
        assertTrue(deal.isAllBosOrgPrem());
        assertEquals(Collections.singleton(7001L), deal.getBosOrgIds());

        // Data-rule-only entities stop after the rule: all orgs, ids [0].
        PermInfoBo qual = perms.get("caqm_qualexamine");
        assertTrue(qual.isFunctionPerm() && qual.isAllAdminOrgPrem() && qual.isAllBosOrgPrem());
        assertEquals(Collections.singleton(0L), qual.getAdminOrgIds());
        // Without function permission: no org at all.
        PermInfoBo arrange = perms.get("caqm_examschedule");
        assertFalse(arrange.isFunctionPerm() || arrange.isAllAdminOrgPrem() || arrange.isAllBosOrgPrem());
        assertEquals(Collections.singleton(0L), arrange.getAdminOrgIds());
        assertEquals(Collections.singleton(0L), arrange.getBosOrgIds());
    }

    @Test
    public void permissionFormServiceOrgLists() {
        PermissionFormService service = ServiceFactory.getService(PermissionFormService.class);
        // No function permission: [0] and not all.
        assertEquals(Collections.singletonList(0L), service.queryAdminOrg("caqm_cerapplybill").get("adminOrgIds"));
        assertEquals(Collections.singletonList(0L), service.queryBosOrg("caqm_cerapplybill").get("bosOrgIds"));

        grant("caqm_cerapplybill");
        // Granted orgs with no enabled version, and none granted, both give [0].
        save("perm_userorg", "user", user, "viewtype", "adminorg", "entitynum", "caqm_cerapplybill", "org", 999L);
        Map<String, Object> none = service.queryAdminOrg("caqm_cerapplybill");
        assertEquals(Collections.singletonList(0L), none.get("adminOrgIds"));
        // The flag is present in the map as Boolean false, not missing.
        assertEquals(false, none.get("isAllAdminOrgPrem"));
        // No bos org row exists for this entity yet, so bosOrgIds is also [0].
        assertEquals(Collections.singletonList(0L), service.queryBosOrg("caqm_cerapplybill").get("bosOrgIds"));
    }
}
