/*
 * Tests the services that read other applications' records. Each test saves rows into the
 * in-memory store with TestSeed.save, then queries them through services from ServiceFactory or
 * through static helpers, and asserts on names, ids and filters. The store is cleared before every
 * test, so ids and counts come only from rows saved in that test. The three tests cover users,
 * orgs, committee members, talent files and capacity storage; capacity items and admin-org
 * structures; and person, user, supervisor, service-age and education lookups.
 */
package kd.tdc.caqm.bussiness.application.external;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.workbench.WorkBenchService;

/**
 * The readers over other apps' data (users, orgs, committee members, talent files, capacity items, hrti, hrpi).
 */
public class ExternalReadersTest {

    /**
     * Without this clear, rows saved by an earlier test would also match the filters and break the
     * single-element and exact-count expectations.
     */
    @BeforeEach
    public void reset() {
        DataStore.clear();
    }

    /**
     * Keeps the array order of the rows, so comparing the result with a list also checks the order
     * the reader returned.
     */
    private static List<String> names(DynamicObject[] rows) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            values.add(row.getString("name"));
        }
        return values;
    }

    @Test
    public void platformAndTalentReaders() {
        BosService bos = ServiceFactory.getService(BosService.class);
        // Ann is audited and enabled, Bob is enabled but has status B, and Cid is audited but
        // disabled, so only Ann passes both conditions of the number lookup below.
        DynamicObject ann = save("bos_user", "number", "ann", "name", "Ann", "status", "C", "enable", "1");
        DynamicObject bob = save("bos_user", "number", "bob", "name", "Bob", "status", "B", "enable", "1");
        save("bos_user", "number", "cid", "name", "Cid", "status", "C", "enable", "0");
        assertEquals("Ann", bos.getNameByUserId(ann.getLong("id")).getString("name"));
        // By number only audited ("C") and enabled users.
        assertEquals(Collections.singletonList("Ann"), names(bos.getPropertyByUserNumber("name",
                Arrays.asList("ann", "bob", "cid"))));

        DynamicObject org = save("bos_org", "number", "O1", "name", "Org one");
        assertEquals("Org one", ExternalDataService.getBosOrg(org.getLong("id"), "name").getString("name"));
        // An id of 0 matches no saved org, yet the helper still returns a row, because the
        // assertion calls getString on it and expects an empty name.
        assertEquals("", ExternalDataService.getBosOrg(0L, "name").getString("name"));
        save("tdcs_commorguser", "name", "Member", "bosuser", ann);
        save("tdcs_commorguser", "name", "Other", "bosuser", bob);
        // The filter on bosuser keeps Member and drops Other. Selecting bosuser also lets the
        // dotted path bosuser.name be read from the returned row.
        DynamicObject[] members = ServiceFactory.getService(ExternalDataService.class).queryCtterMember("name,bosuser",
                new QFilter[]{new QFilter("bosuser", "=", ann.getLong("id"))});
        assertEquals(Collections.singletonList("Member"), names(members));
        assertEquals("Ann", members[0].getString("bosuser.name"));

        // Employee 70 has three talent files that differ in one flag each. Only the first is
        // current, valid and primary, so exactly one row comes back, carrying that row's org.
        save("tdcs_talentfile", "employee", 70L, "iscurrentversion", "1", "datastatus", "1", "isprimary", "1", "org", org);
        save("tdcs_talentfile", "employee", 70L, "iscurrentversion", "0", "datastatus", "1", "isprimary", "1");
        save("tdcs_talentfile", "employee", 70L, "iscurrentversion", "1", "datastatus", "1", "isprimary", "0");
        DynamicObject[] talents = ServiceFactory.getService(TalentService.class).getTalentByEmpId(70L);
        assertEquals(1, talents.length);
        assertEquals(org.getLong("id"), talents[0].getLong("org.id"));

        // Rows are filtered by the employee entry of the params map and projected by its select
        // entry, so employee 71's row is left out.
        save("hrti_capacitystorage", "employee", 70L, "name", "I1");
        save("hrti_capacitystorage", "employee", 71L, "name", "I2");
        Map<String, Object> params = new HashMap<>();
        params.put("employee", 70L);
        params.put("select", "name");
        HrtiService hrti = ServiceFactory.getService(HrtiService.class);
        assertEquals("I1", hrti.queryCapacityStorage(params).get(0).getString("name"));
        // A null params map yields an empty list, not an exception.
        assertTrue(hrti.queryCapacityStorage(null).isEmpty());
    }

    @Test
    public void capacityItemsAndAdminOrgs() {
        DynamicObject group = save("hbss_capacitygroup", "name", "Skills");
        // I2 is saved before I1, so the expected order First, Second is not the order the rows
        // were inserted.
        DynamicObject late = save("hbss_capacityitem", "number", "I2", "name", "Second", "group", group);
        DynamicObject early = save("hbss_capacityitem", "number", "I1", "name", "First", "group", group);
        // The entry row is added after the first save and stored by the second saveOne. The
        // assertions on items[0] then check that the reader loads both the entry rows and the
        // group reference with each item.
        early.getDynamicObjectCollection("leftentryentity").addNew().set("grouprankname", "L1");
        new HRBaseServiceHelper("hbss_capacityitem").saveOne(early);
        HbssApplicationService hbss = ServiceFactory.getService(HbssApplicationService.class);
        DynamicObject[] items = hbss.queryItemMsg(new HashSet<>(Arrays.asList(late.getLong("id"), early.getLong("id"))));
        assertEquals(Arrays.asList("First", "Second"), names(items));
        assertEquals("Skills", items[0].getString("group.name"));
        assertEquals("L1", items[0].getDynamicObjectCollection("leftentryentity").get(0).getString("grouprankname"));

        DynamicObject dept = save("haos_adminorghr", "name", "Dept");
        DynamicObject parent = save("haos_adminorghr", "name", "Company");
        // There are two S1 detail rows that differ in iscurrentversion, plus a current S2 row.
        // getAdminOrgInfos must keep only the current S1 row, Now.
        save("haos_adminorgdetail", "structnumber", "S1", "name", "Now", "iscurrentversion", "1");
        save("haos_adminorgdetail", "structnumber", "S1", "name", "Then", "iscurrentversion", "0");
        save("haos_adminorgdetail", "structnumber", "S2", "name", "Elsewhere", "iscurrentversion", "1");
        assertEquals(Collections.singletonList("Now"), names(AdminOrgService.getInstance()
                .getAdminOrgInfos(Collections.singletonList("S1"))));
        // Workbench: current struct rows grouped by level.
        DynamicObject unit = save("haos_adminorghr", "name", "Unit");
        // Each org gets one current, valid and enabled struct row: Company at level 1, Dept and
        // Unit at level 2.
        for (DynamicObject org : new DynamicObject[]{dept, parent, unit}) {
            save("haos_adminorgstruct", "adminorg", org, "level", org == parent ? 1 : 2, "iscurrentversion", "1",
                    "datastatus", "1", "enable", "1");
        }
        // This non-current level-3 row for Unit must be ignored, which is why the result holds
        // exactly two level keys.
        save("haos_adminorgstruct", "adminorg", unit, "level", 3, "iscurrentversion", "0", "datastatus", "1", "enable", "1");
        // The result is keyed by level as a string. Level 2 is compared as a set because the order
        // of ids within a level is not asserted.
        Map<String, List<Long>> levels = ServiceFactory.getService(WorkBenchService.class).queryAllAdminOrgStructIds(
                Arrays.asList(dept.getLong("id"), parent.getLong("id"), unit.getLong("id")));
        assertEquals(Collections.singletonList(parent.getLong("id")), levels.get("1"));
        assertEquals(new HashSet<>(Arrays.asList(dept.getLong("id"), unit.getLong("id"))), new HashSet<>(levels.get("2")));
        assertEquals(2, levels.size());
    }

    @Test
    public void hrpiPersonsUsersSupervisorsAndHistory() {
        HrpiService hrpi = ServiceFactory.getService(HrpiService.class);
        DynamicObject ann = save("hrpi_person", "name", "Ann");
        DynamicObject bob = save("hrpi_person", "name", "Bob");
        DynamicObject nobody = save("hrpi_person", "name", "Nobody");
        DynamicObject annUser = save("bos_user", "number", "ann");
        DynamicObject bobUser = save("bos_user", "number", "bob");
        // Only Ann and Bob are linked to users. Nobody has no relation row, and that drives the
        // single-element results below.
        save("hrpi_personuserrel", "person", ann, "user", annUser);
        save("hrpi_personuserrel", "person", bob, "user", bobUser);
        long annId = ann.getLong("id");

        // The returned map holds the person id under the key person. An unknown user id such as
        // 999 gives an empty map.
        assertEquals(annId, hrpi.getPersonInfoByUserId(annUser.getLong("id")).get("person"));
        assertTrue(hrpi.getPersonInfoByUserId(999L).isEmpty());
        Map<String, List<Long>> byPerson = new HashMap<>();
        // The input map carries person ids under the key person. Nobody's id adds nothing, so both
        // lookups return only Ann's user.
        byPerson.put("person", Arrays.asList(annId, nobody.getLong("id")));
        assertEquals(Collections.singletonList(annUser.getLong("id")), hrpi.getUserIdByPersonInfo(byPerson));
        assertEquals(Collections.singletonMap(annId, annUser.getLong("id")), hrpi.personId2BosUserId(byPerson));
        // With the type employee, the id is read as an hrpi_employee id and resolved through its
        // person to Bob's user.
        assertEquals(Collections.singletonList(bobUser.getLong("id")),
                hrpi.getUserIdFromPersonId(save("hrpi_employee", "person", bob).getLong("id"), "employee"));

        // The supervisor is the first direct superior of the primary assignment.
        save("hrpi_empposorgrel", "person", ann, "isprimary", "0", "depemp", 301L);
        // The non-primary assignment 301 has Nobody as superior and the primary assignment 302 has
        // Bob, so expecting Bob shows the primary one decides. Bob has no assignment of his own,
        // so his lookup is empty.
        save("hrpi_empposorgrel", "person", ann, "isprimary", "1", "depemp", 302L);
        save("hrpi_directsuperior", "depemp", 301L, "person", nobody);
        save("hrpi_directsuperior", "depemp", 302L, "person", bob);
        assertEquals(bob.getLong("id"), hrpi.getSupervisor(annId).get("person_id"));
        assertTrue(hrpi.getSupervisor(bob.getLong("id")).isEmpty());

        // The join date is three years and one day ago, and with an adjustment of 1.5 the expected
        // age is 3 + 1.5 = 4.5. The extra day puts the date just past the three-year mark.
        // Employee 82 has no record and gets 0.0.
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.YEAR, -3);
        joined.add(Calendar.DAY_OF_MONTH, -1);
        save("hrpi_perserlen", "employee", 80L, "firstjoincomdate", joined.getTime(), "adjustcomtime", new BigDecimal("1.5"));
        assertEquals(4.5, hrpi.getCompanyServiceAge(80L), 0.0001);
        assertEquals(0.0, hrpi.getCompanyServiceAge(82L), 0.0001);

        // Of Ann's two highest-degree rows, only the current one points to Master. Bob's only row
        // is not a highest degree, so his lookup returns null.
        DynamicObject degree = save("hbss_education", "name", "Master");
        save("hrpi_pereduexp", "person", ann, "ishighestdegree", "1", "iscurrentversion", "0", "education", save("hbss_education"));
        save("hrpi_pereduexp", "person", ann, "ishighestdegree", "1", "iscurrentversion", "1", "education", degree);
        save("hrpi_pereduexp", "person", bob, "ishighestdegree", "0", "iscurrentversion", "1", "education", degree);
        assertEquals("Master", hrpi.getEducation(annId).getString("education.name"));
        assertNull(hrpi.getEducation(bob.getLong("id")));
    }
}
