/*
 * Saves one linked set of qualification test data through HRBaseServiceHelper and exposes the key
 * rows as public final fields. The constructor saves the rank and then the assessment form with
 * its tag rows and the given review type. Next it saves the capability groups, items and item
 * grades, then builds the standard in memory with its chosen groups, capability rows and
 * requirement row before saving it. Only after that save is the standard id known, so the
 * capability and requirement rows are saved again into their own entities under that id.
 */
package kd.tdc.caqm.bussiness.formservice.common;

import static kd.tdc.caqm.bussiness.TestSeed.row;
import static kd.tdc.caqm.bussiness.TestSeed.save;
import static kd.tdc.caqm.bussiness.TestSeed.set;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Test data saved through the platform API: a qualification standard of rank P3 whose chosen groups are Values
 * (item Honesty, examiner-assessed; rank-type group), Skills (Java self-assessed, Design examiner-assessed; path
 * Skills-Coding) and Unused (no items), its requirement row with an assessment form (tags Low, Mid, High), and the
 * same rows in the separate capability and requirement entities.
 */
public final class StandardSeed {

    public final DynamicObject rank;
    public final DynamicObject form;
    public final DynamicObject skills;
    public final DynamicObject itemJava;
    public final DynamicObject itemHonesty;
    public final DynamicObject std;
    /**
     * Used as the gradeid of the capability rows and as qualirankinfoid in the requirement rows.
     */
    public final long rankId;
    /**
     * Read only after the standard is saved, because the id is assigned then.
     */
    public final long stdId;

    /**
     * reviewType is written to the form; the tests use "10", "20" and "30", and SelfAssessViewTest
     * switches the form between them.
     */
    public StandardSeed(String reviewType) {
        rank = save("caqm_qualirankschemeentry", "name", "P3");
        rankId = rank.getLong("id");
        form = new HRBaseServiceHelper("caqm_assessform").generateEmptyDynamicObject();
        // Tag order sets each tag's position: Low 901, Mid 902, High 903, so a rank number "2"
        // resolves to Mid.
        for (Object[] tag : new Object[][]{{"Low", 901L}, {"Mid", 902L}, {"High", 903L}}) {
            row(form.getDynamicObjectCollection("entryentity"), "scoretag", tag[0], "entryboid", tag[1]);
        }
        set(form, "reviewtype", reviewType, "decimal", "1", "rangelow", 0, "rangehigh", 100);
        new HRBaseServiceHelper("caqm_assessform").saveOne(form);
        skills = save("hbss_capacitygroup", "name", "Skills", "number", "G1", "type", "2");
        // Coding's parentdim is Skills; this is the two-level chain that skillPath below records.
        DynamicObject coding = save("hbss_capacitygroup", "name", "Coding", "number", "G2", "parentdim", skills);
        DynamicObject values = save("hbss_capacitygroup", "name", "Values", "number", "G3", "type", "1");
        itemJava = save("hbss_capacityitem", "name", "Java", "number", "I1", "definition", "writes code");
        DynamicObject design = save("hbss_capacityitem", "name", "Design", "number", "I2");
        itemHonesty = save("hbss_capacityitem", "name", "Honesty", "number", "I3", "definition", "is honest");
        // Item grade entries L2 (with a sub-definition) and L3; their ids become itemgradeid and
        // itemlevelid.
        DynamicObject solid = save("hbss_capaitementry", "rankname", "L2", "groupsubdefinition", "solid");
        DynamicObject expert = save("hbss_capaitementry", "rankname", "L3");

        std = set(new HRBaseServiceHelper("caqm_qualistandard").generateEmptyDynamicObject(), "name", "Engineer",
                "number", "STD-1", "iscurrentversion", "1", "directapplycheck", true, "lowtenurecheck", true, "expirydatecheck", true);
        MulBasedataDynamicObjectCollection groups = new MulBasedataDynamicObjectCollection();
        // Unused is saved inline, and no capability row refers to it.
        for (DynamicObject group : new DynamicObject[]{values, skills, save("hbss_capacitygroup", "name", "Unused")}) {
            row(groups, "fbasedataid", group);
        }
        std.set("choosedgroup", groups);
        // Joins the two group ids with a dash, for example "7-8". Values uses its own id alone as
        // its path.
        String skillPath = skills.getLong("id") + "-" + coding.getLong("id");
        // Columns: root group, item, item grade, inherit path, self-assessed flag,
        // examiner-assessed flag, weight.
        Object[][] caps = {{skills, itemJava, solid, skillPath, true, false, "40%"}, {skills, design, expert, skillPath, false, true, "60%"},
                {values, itemHonesty, solid, values.getString("id"), false, true, "-"}};
        DynamicObjectCollection capRows = std.getDynamicObjectCollection("qualicaprankentry");
        for (Object[] cap : caps) {
            row(capRows, "rootgroup", cap[0], "gradeid", rankId, "itemid", ((DynamicObject) cap[1]).getLong("id"),
                    "itemgradeid", ((DynamicObject) cap[2]).getLong("id"), "groupinheritpath", cap[3],
                    "isselfassess", cap[4], "isexaminerassess", cap[5], "extweight", cap[6]);
        }
        // An extra Honesty row under Skills at gradeid rankId + 1 belongs to a different rank than
        // the seeded one.
        row(capRows, "rootgroup", skills, "gradeid", rankId + 1, "itemid", itemHonesty.getLong("id"), "groupinheritpath", skillPath);
        // The only requirement row is for rankId, and it links the saved form.
        row(std.getDynamicObjectCollection("qualirequireentity"), "qualirankinfoid", rankId, "isdirectapply", true,
                "lowesttenure", new BigDecimal("1.50"), "lowtenureunit", "12", "expirydate", 2, "expirydateunit", "1",
                "assessform", form, "requiredes", "two years", "extlevel", "senior");
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(std);
        stdId = std.getLong("id");
        // Mirrors the three caps rows, but not the rankId + 1 row, with seqno 0, 1 and 2 in caps
        // order.
        for (int i = 0; i < caps.length; i++) {
            save("caqm_qualicaprankentry", "standid", stdId, "qualirankinfoid", rankId, "seqno", i,
                    "itemid", ((DynamicObject) caps[i][1]).getLong("id"), "itemlevelid", ((DynamicObject) caps[i][2]).getLong("id"),
                    "rootgroup", caps[i][0], "groupinheritpath", caps[i][3], "isselfassess", caps[i][4], "isexaminerassess", caps[i][5]);
        }
        // Stores the standard id as both boid and standid.
        save("caqm_qualirequireentity", "boid", stdId, "standid", stdId, "qualirankinfoid", rankId, "assessform", form);
    }
}
