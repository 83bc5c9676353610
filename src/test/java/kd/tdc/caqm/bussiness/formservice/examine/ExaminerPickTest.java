/*
 * Tests how ArrangeService offers committee members as examiners and copies the picked ones into
 * examiner data. Before each test, seed saves a group, two persons with employees and user links,
 * a user that is then deleted, and seven member rows that differ in isemp, userstatus and
 * referenced person or committee user. The tests run the filters that ArrangeService puts on a
 * picker against the member entity and compare the ids offered. They then pass picked ids through
 * getCallBackSelectIds and setCerMemberInfo into examiner rows or into a single object.
 */
package kd.tdc.caqm.bussiness.formservice.examine;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.values;
import static kd.tdc.caqm.bussiness.TestSeed.viewOf;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Picking examiners for an arrangement from the committee members.
 */
public class ExaminerPickTest {

    /**
     * Saves the member rows and runs the picker filters against them.
     */
    private final HRBaseServiceHelper members = new HRBaseServiceHelper("tdcs_certmemberentry");
    private long groupId;
    private DynamicObject p1;
    private DynamicObject p2;
    private DynamicObject e1;
    private DynamicObject e2;
    private long m1;
    private long m2;
    private long m3;
    private long m7;

    @BeforeEach
    void seed() {
        DataStore.clear();
        groupId = save("tdcs_certgroup", "name", "G").getLong("id");
        p1 = save("hrpi_person", "name", "Ann", "number", "P1");
        p2 = save("hrpi_person", "name", "Bo", "number", "P2");
        e1 = save("hrpi_employee", "person", p1, "empnumber", "E1");
        e2 = save("hrpi_employee", "person", p2, "empnumber", "E2");
        save("hrpi_personuserrel", "person", p1, "user", save("bos_user", "name", "Ann"));
        save("hrpi_personuserrel", "person", p2, "user", save("bos_user", "name", "Bo"));
        DynamicObject gone = save("bos_user", "name", "Gone");
        // Gone is deleted after saving, so the committee user behind uk4 points to a user that no
        // longer exists.
        new HRBaseServiceHelper("bos_user").deleteOne(gone.getLong("id"));
        // Of the seven rows only m1, m2 and m3 are offered. Left out are uk4 (deleted user), uk5
        // (userstatus "0"), uk6 (a second row for e1) and m7 (isemp "0" with an employee committee
        // user).
        m1 = member("1", "1", "uk1", "person", e1);
        m2 = member("1", "1", "uk2", "ctteeper", save("tdcs_commorguser", "isemp", true, "person", e2));
        m3 = member("0", "1", "uk3", "ctteeper", save("tdcs_commorguser", "name", "Ext Judge", "isemp", false,
                "bosuser", save("bos_user", "name", "Ext")));
        member("0", "1", "uk4", "ctteeper", save("tdcs_commorguser", "isemp", false, "bosuser", gone));
        member("1", "0", "uk5", "person", e1);
        member("1", "1", "uk6", "person", e1);
        m7 = member("0", "1", "uk7", "ctteeper", save("tdcs_commorguser", "isemp", true, "person", e2));
    }

    /** A member row of the group; as in the member picker, boentryid is the row's own id. */
    private long member(String isEmp, String userStatus, String uniqueKey, String refField, DynamicObject ref) {
        // The row is saved first to get its id, and the id is then written to boentryid and saved
        // again.
        DynamicObject row = save("tdcs_certmemberentry", "boid", groupId, "isemp", isEmp, "userstatus", userStatus,
                "uniquekey", uniqueKey, refField, ref);
        row.set("boentryid", row.getLong("id"));
        members.saveOne(row);
        return row.getLong("id");
    }

    private Set<Long> offered(List<QFilter> filters) {
        // Applies the given filters to the member entity and returns the matching ids, so picker
        // filters can be compared as id sets.
        return Arrays.stream(members.query("id", filters.toArray(new QFilter[0]))).map(m -> m.getLong("id")).collect(Collectors.toSet());
    }

    private static DynamicObject row(DynamicObjectCollection rows, long memberId) {
        // Finds the examiner row whose cergroupviewid is the member id as text; get() throws if no
        // such row exists.
        return rows.stream().filter(r -> String.valueOf(memberId).equals(r.getString("cergroupviewid"))).findFirst().get();
    }

    @Test
    void pickerOffersActiveMembersWithLiveUsersAndCopiesThemIntoExaminerRows() {
        ListShowParameter picker = new ListShowParameter();
        ArrangeService.filterExamer(groupId, picker);
        assertEquals(new HashSet<>(Arrays.asList(m1, m2, m3)), offered(picker.getListFilterParameter().getQFilters()));

        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        Arrays.asList(m1, m2, m3).forEach(id -> picked.add(new ListSelectedRow(id)));
        // The ids come back in selection order.
        List<Object> ids = ArrangeService.getCallBackSelectIds(new ClosedCallBackEvent("examer", picked));
        assertEquals(Arrays.asList(m1, m2, m3), ids);
        // Takes the examiner entry collection from the view of a newly saved schedule.
        DynamicObjectCollection rows = viewOf(save("caqm_examschedule", "billno", "AR-1")).getModel().getEntryEntity("examerentity");
        // Rows are written into the collection given as the second argument; the object argument
        // is null here.
        ArrangeService.setCerMemberInfo(ids.stream().map(id -> (Long) id).collect(Collectors.toList()), rows, null);
        assertEquals(3, rows.size());
        String[] keys = {"examemployee", "examperson", "examername", "examernum", "isemp"};
        // m1 comes in through its employee, and its number is the person number "P1".
        assertEquals(Arrays.asList(e1.getString("id"), p1.getString("id"), "Ann", "P1", "1"), values(row(rows, m1), keys));
        // m2 comes in through an employee committee user, and its number is the employee number
        // "E2".
        assertEquals(Arrays.asList(e2.getString("id"), p2.getString("id"), "Bo", "E2", "1"), values(row(rows, m2), keys));
        // The external judge has no employee or person, takes its name from the committee user,
        // and has isemp "0".
        assertEquals(Arrays.asList("", "", "Ext Judge", "", "0"), values(row(rows, m3), keys));
    }

    @Test
    void pickerLeavesOutSelfAndChosenExaminers() {
        DynamicObjectCollection entries = new HRBaseServiceHelper("caqm_examschedule").generateEmptyDynamicObject()
                .getDynamicObjectCollection("examerentity");
        // The entry holding uk3 carries a judgenum, and the one holding uk1 does not.
        entries.addNew().set("judgenum", "X3");
        entries.get(0).set("examerukview", "uk3");
        entries.addNew().set("examerukview", "uk1");
        ListShowParameter picker = new ListShowParameter();
        // With m2 passed as self, only m1 is offered: m2 and m3 drop out while m1 stays despite
        // the uk1 entry.
        ArrangeService.filterExamerAndSelf(groupId, Arrays.asList(m2), picker, entries);
        assertEquals(Collections.singleton(m1), offered(picker.getListFilterParameter().getQFilters()));
        // The one-argument filterExamer returns a single QFilter that offers the same three
        // members as the picker version.
        assertEquals(new HashSet<>(Arrays.asList(m1, m2, m3)), offered(Arrays.asList(ArrangeService.filterExamer(groupId))));
        // A callback with no selection gives an empty list rather than failing.
        assertTrue(ArrangeService.getCallBackSelectIds(new ClosedCallBackEvent("examer", null)).isEmpty());

        // A resoer object takes every member in turn: the last one wins.
        DynamicObject resoer = new DynamicObject();
        // With rows null, the fields go onto resoer. m7 ends with isemp "0" from its member row,
        // even though its committee user is marked as an employee.
        ArrangeService.setCerMemberInfo(Arrays.asList(m3, m7), null, resoer);
        assertEquals(Arrays.asList(String.valueOf(m7), p2.getString("id"), "Bo", "E2", "0"),
                values(resoer, "cergroupviewid", "examperson", "examername", "examernum", "isemp"));
    }
}
