/*
 * Checks the filters that filterEmpCerApply returns for a person's apply bills that can still be
 * appealed. The filters are run as a query over seeded bills and the matching bill numbers are
 * compared.
 */
package kd.tdc.caqm.bussiness.formservice.appeal;

import static kd.tdc.caqm.bussiness.TestSeed.billNos;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The filters of a person's apply bills that may still be appealed.
 */
public class AppealFormServiceTest {

    private DynamicObject person;

    @BeforeEach
    void reset() {
        DataStore.clear();
        person = save("hrpi_person", "name", "Ann");
    }

    private DynamicObject apply(String billNo, Object owner, String cerResult, String appealResult) {
        return save("caqm_cerapplybill", "billno", billNo, "person", owner, "cerresult", cerResult, "appealresult", appealResult);
    }

    /**
     * Applies all filters together to caqm_cerapplybill and returns the bill numbers that match.
     */
    private Set<String> pick(List<QFilter> filters) {
        return billNos(new HRBaseServiceHelper("caqm_cerapplybill").query("id,billno", filters.toArray(new QFilter[0])));
    }

    @Test
    void leavesFailedNotYetAppealedApplies() {
        // A1 stays. A2 drops out because it has an appeal with status "40", but A3, whose appeal
        // has an empty status, stays. A4 with result "10", A5 with appeal result "10", A7 passed
        // as current and A8 of another person all drop out, while A6 with appeal result "20"
        // stays.
        apply("A1", person, "20", "");
        DynamicObject appealed = apply("A2", person, "20", "");
        DynamicObject withdrawn = apply("A3", person, "20", "");
        apply("A4", person, "10", "");
        apply("A5", person, "20", "10");
        apply("A6", person, "20", "20");
        DynamicObject current = apply("A7", person, "20", "");
        apply("A8", save("hrpi_person", "name", "Bob"), "20", "");
        save("caqm_cerappealbill", "person", person, "cerapply", appealed, "appealstatus", "40");
        save("caqm_cerappealbill", "person", person, "cerapply", withdrawn, "appealstatus", "");

        List<QFilter> filters = AppealFormService.filterEmpCerApply(Arrays.asList(current.getLong("id")), person.getLong("id"));

        assertEquals(new TreeSet<>(Arrays.asList("A1", "A3", "A6")), pick(filters));
        // Without current ids and appeals only the person, result and appeal-result conditions remain.
        DataStore.clear();
        person = save("hrpi_person", "name", "Ann");
        apply("B1", person, "20", "");
        // An empty id list yields three filters, and null ids are accepted too.
        assertEquals(3, AppealFormService.filterEmpCerApply(Collections.<Long>emptyList(), person.getLong("id")).size());
        assertEquals(Collections.singleton("B1"), pick(AppealFormService.filterEmpCerApply(null, person.getLong("id"))));
    }
}
