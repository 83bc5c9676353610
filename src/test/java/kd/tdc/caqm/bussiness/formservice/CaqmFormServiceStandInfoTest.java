/*
 * Checks that buildStandInfo finds the requirement row of the bill's qualification standard that
 * matches the bill's level, and writes display texts for direct application, lowest tenure and
 * extension limit onto the bill. Each test wraps an unsaved apply bill from model() around a stand
 * and a level, calls the service, and reads the bill back through the model. The second test
 * covers the flag combinations and three missing-data paths: no level, a level without a row, and
 * a standard without rows.
 */
package kd.tdc.caqm.bussiness.formservice;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.formservice.common.StandardSeed;
import kd.tdc.caqm.common.exception.NoDataException;

/**
 * Standard-derived fields of an apply bill.
 */
public class CaqmFormServiceStandInfoTest {

    private final CaqmFormService service = ServiceFactory.getService(CaqmFormService.class);

    @BeforeEach
    void reset() {
        // Seeded rows live in the shared DataStore, so clearing it first keeps one test's
        // standards and levels out of another's queries.
        DataStore.clear();
    }

    private static FormDataModel model(Object stand, Object level) {
        DynamicObject bill = new HRBaseServiceHelper("caqm_cerapplybill").generateEmptyDynamicObject();
        bill.set("cerstand", stand);
        bill.set("cerlevel", level);
        return new FormDataModel(bill);
    }

    /**
     * Reads the business-changed flag of one property by its ordinal in the entity type; basedata
     * fields are checked through their _id column, as cerlevel_id shows.
     */
    private static boolean changed(DynamicObject bill, String key) {
        return bill.getDataEntityState().isBizChanged(bill.getDataEntityType().getProperties().get(key).getOrdinal());
    }

    @Test
    void buildStandInfoFillsTheRequirementTexts() throws NoDataException {
        StandardSeed seed = new StandardSeed("30");
        FormDataModel model = model(seed.std, seed.rank);

        service.buildStandInfo(model);

        DynamicObject bill = model.getDataEntity();
        assertEquals("是", bill.getString("directapply"));
        assertEquals("1.5年", bill.getString("limitlowtenure"));
        assertEquals("2月", bill.getString("limitexdate"));
        // The derived texts are written without being flagged as changed, while the level set in
        // model() stays flagged.
        assertFalse(changed(bill, "directapply"));
        assertFalse(changed(bill, "limitexdate"));
        assertTrue(changed(bill, "cerlevel_id"));

        // The first requirement row is rewritten to 12.00 with unit "1"; rerunning on the reloaded
        // standard expects "12.0月", so the two-decimal value prints with one decimal and unit "1"
        // gives the 月 suffix.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("caqm_qualistandard");
        DynamicObject std = helper.queryOne(seed.stdId);
        DynamicObject req = std.getDynamicObjectCollection("qualirequireentity").get(0);
        req.set("lowesttenure", new BigDecimal("12.00"));
        req.set("lowtenureunit", "1");
        helper.saveOne(std);
        FormDataModel twoDigits = model(std, seed.rank);
        service.buildStandInfo(twoDigits);
        assertEquals("12.0月", twoDigits.getDataEntity().getString("limitlowtenure"));
    }

    @Test
    void checkFlagsLimitsAndMissingRows() throws NoDataException {
        DynamicObject level = save("caqm_qualirankschemeentry", "name", "P1");
        DynamicObject std = new HRBaseServiceHelper("caqm_qualistandard").generateEmptyDynamicObject();
        std.set("name", "Tester");
        std.set("lowtenurecheck", true);
        std.set("expirydatecheck", true);
        DynamicObject req = std.getDynamicObjectCollection("qualirequireentity").addNew();
        req.set("qualirankinfoid", level.getLong("id"));
        req.set("isdirectapply", true);
        req.set("islimitlowtenure", true);
        req.set("islimitexdate", true);
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(std);

        // Both check switches on the standard plus the limit flags on the row give "不限期" for both
        // limits, while a true isdirectapply leaves directapply empty.
        FormDataModel model = model(std, level);
        service.buildStandInfo(model);
        assertEquals("", model.getDataEntity().getString("directapply"));
        assertEquals("不限期", model.getDataEntity().getString("limitlowtenure"));
        assertEquals("不限期", model.getDataEntity().getString("limitexdate"));

        // Without a level the texts stay empty instead of failing; a level with no matching row
        // throws NoSuchElementException.
        FormDataModel noLevel = model(std, null);
        service.buildStandInfo(noLevel);
        assertEquals("", noLevel.getDataEntity().getString("limitexdate"));
        assertThrows(NoSuchElementException.class, () -> service.buildStandInfo(model(std, save("caqm_qualirankschemeentry", "name", "P9"))));

        // A standard saved with no requirement rows raises NoDataException, and its message quotes
        // the standard's name.
        DynamicObject bare = save("caqm_qualistandard", "name", "Empty");
        NoDataException error = assertThrows(NoDataException.class, () -> service.buildStandInfo(model(bare, level)));
        assertEquals("标准“Empty”没有要求数据。", error.getMessage());
    }
}
