/*
 * Tests the qualification service's lookups over a seeded standard, its rank configuration view,
 * and the extension point that can narrow capability item ids and job relation filters.
 * StandardSeed builds a standard with a rank, capability groups and items. Each test then adds
 * organisations, older versions, materials, form metadata or job scheme rows as it needs. Each
 * test starts with an empty data store, no registered plug-in proxies and no rank form design
 * rows, so rows inserted by extend in one test do not carry over to the next.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.HbjmJobApplicationService;
import kd.tdc.caqm.bussiness.formservice.common.StandardSeed;
import kd.tdc.caqm.common.bo.qualistandard.CapGroupInfo;
import kd.tdc.caqm.common.bo.qualistandard.CapItemInfo;
import kd.tdc.caqm.common.bo.qualistandard.QuaStdRankEntryConfig;

/**
 * Standard, rank scheme, assessment form and material lookups; the rank config view; extension hooks and job
 * relations.
 */
public class QualificationApplicationServiceTest {

    /**
     * The key under which an implementation of IQualiStandExtendService is registered; it equals
     * the interface's fully qualified name.
     */
    private static final String EXT_POINT = "kd.sdk.tdc.caqm.qualistand.IQualiStandExtendService";

    private final QualificationApplicationService service = ServiceFactory.getService(QualificationApplicationService.class);

    @BeforeEach
    void reset() {
        DataStore.clear();
        HRPlugInProxyFactory.clear();
        // The pattern matches both base form numbers used with extend and their ext_ copies.
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign where fnumber like ?", new Object[]{"%quastdrank%"});
    }

    @Test
    @SuppressWarnings("unchecked")
    void standardAndReferenceLookups() {
        StandardSeed seed = new StandardSeed("20");
        DynamicObject org = save("bos_org", "name", "HQ");
        // Giving the seeded standard an organisation and boid 500 lets it take part in the
        // organisation-scoped existence checks below.
        seed.std.set("createorg", org);
        seed.std.set("boid", 500L);
        new HRBaseServiceHelper("caqm_qualistandard").saveOne(seed.std);
        // A second record with the same number, not the current version, and a different boid
        // (600).
        DynamicObject old = save("caqm_qualistandard", "number", "STD-1", "iscurrentversion", "0", "createorg", org, "boid", 600L);

        Map<String, Object> data = service.queryQualificationDataById(seed.stdId);
        List<Map<String, Object>> entries = (List<Map<String, Object>>) data.get("qualiEntry");
        // The seeded standard yields four entries; the first carries the Java item's id and the
        // seeded rank as gradeId.
        assertEquals(4, entries.size());
        assertEquals(seed.itemJava.getLong("id"), entries.get(0).get("itemId"));
        assertEquals(seed.rankId, entries.get(0).get("gradeId"));
        // The old, non-current record, which has no entries, gives an empty map.
        assertTrue(service.queryQualificationDataById(old.getLong("id")).isEmpty());

        long orgId = org.getLong("id");
        assertTrue(service.isExistsQueryQualiStandardData(orgId, "STD-1", null, null, 0L));
        // Without a boid only the seeded standard matches, so excluding its id leaves nothing; the
        // old non-current row is not counted.
        assertFalse(service.isExistsQueryQualiStandardData(orgId, "STD-1", null, null, seed.stdId));
        // other versions (boid) only: the old one, which is no current version
        assertTrue(service.isExistsQueryQualiStandardData(orgId, "STD-1", 500L, null, 0L));
        // The fourth argument "1" narrows to current versions, which the old row is not.
        assertFalse(service.isExistsQueryQualiStandardData(orgId, "STD-1", 500L, "1", 0L));

        // For the seeded rank there are three item ids but only two item grade ids.
        Map<String, Set<Long>> ids = service.queryItemIds(seed.stdId, seed.rankId);
        assertEquals(3, ids.get("itemIds").size());
        assertEquals(2, ids.get("itemGradeIds").size());
        // An unknown rank id gives null, not an empty map.
        assertNull(service.queryItemIds(seed.stdId, seed.rankId + 1));

        DynamicObject scheme = save("caqm_qualirankscheme", "name", "Ranks");
        RankSchemeApplicationService ranks = ServiceFactory.getService(RankSchemeApplicationService.class);
        assertEquals("Ranks", ranks.queryById("id,name", scheme.getLong("id")).getString("name"));
        // The seeded rank entry is named P3, as the config view also shows.
        assertEquals("P3", ranks.queryEntryByEntryId("id,name", seed.rankId).getString("name"));

        DynamicObject m1 = save("caqm_cermaterial", "name", "CV", "iscurrentversion", "1");
        DynamicObject m2 = save("caqm_cermaterial", "name", "CV old", "iscurrentversion", "0");
        // Of two material ids only the current version (CV) comes back.
        DynamicObject[] current = ServiceFactory.getService(MaterialApplicationService.class)
                .queryDatasByFilter("id,name", Arrays.asList(m1.getLong("id"), m2.getLong("id")));
        assertEquals(1, current.length);
        assertEquals("CV", current[0].getString("name"));
    }

    /** Registers a form and its extension adding one field, as metadata and t_meta_formdesign rows. */
    private static void extend(String number, FieldAp added, String key, boolean mustInput) {
        // The base form and its extension are registered as separate form metadata; the
        // extension's id and key are the base number with an ext_ prefix.
        FormMetadata base = new FormMetadata();
        base.setId(number);
        base.setKey(number);
        FormMetadata ext = new FormMetadata();
        ext.setId("ext_" + number);
        ext.setKey(ext.getId());
        // The key serves as id, key and name, and it is the name under which the value shows up in
        // the config maps.
        added.setId(key);
        added.setKey(key);
        added.setName(new LocaleString(key));
        ext.getItems().add(added);
        EntityMetadata entity = new EntityMetadata();
        entity.setId(ext.getId());
        // The entity field with the same id carries the mustInput flag that later surfaces in
        // rankExtendJson.
        Field field = new Field();
        field.setId(key);
        field.setMustInput(mustInput);
        entity.getItems().add(field);
        MetadataDao.register(MetaCategory.Form, base);
        MetadataDao.register(MetaCategory.Form, ext);
        MetadataDao.register(MetaCategory.Entity, entity);
        String sql = "insert into t_meta_formdesign (fid, fnumber, ftype, fmasterid, finheritpath) values (?, ?, ?, ?, ?)";
        DB.execute(DBRoute.meta, sql, new Object[]{"E_" + number, number, "0", null, null});
        // The extension's design row points to the base row through fmasterid and carries inherit
        // path "E,X".
        DB.execute(DBRoute.meta, sql, new Object[]{"X_" + number, ext.getKey(), "2", "E_" + number, "E,X"});
    }

    @Test
    void showQuaStdRankConfigViewShowsSerializedConfig() {
        StandardSeed seed = new StandardSeed("30");
        // The config form gets one required header field and the capability item form one optional
        // entry field.
        extend("caqm_quastdrankconfig", new FieldAp(), "extlevel", true);
        extend("caqm_quastdrankcapitem", new EntryFieldAp(), "extweight", false);
        FormView view = new FormView(seed.std);

        // A null show type opens the config form as a main new tab page, as asserted below.
        service.showQuaStdRankConfigView(seed.stdId, seed.rankId, view, null);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("caqm_quastdrankconfig", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        Map<String, Object> params = shown.getCustomParams();
        assertEquals("1", params.get("showquastdranktitle"));
        assertEquals("P3", params.get("rankname"));
        // The config travels Base64-serialized in a custom parameter and is read back here.
        QuaStdRankEntryConfig config = SerializationUtils.deSerializeFromBase64((String) params.get("quaStdRankEntryConfig"));
        assertEquals(Integer.valueOf(2), config.getExpiryDate());
        assertEquals(seed.form.getLong("id"), config.getAssessFormId());
        assertEquals("two years", config.getRequireDes());
        assertEquals("senior", config.getConfigMap().get("extlevel"));
        // The required flag set on the entity field in extend appears in the extension JSON.
        assertTrue(((String) config.getConfigMap().get("rankExtendJson")).contains("\"mustInput\":true"));
        // chosen group order; the group without rows is left out
        assertEquals(2, config.getCapGroupInfos().size());
        CapGroupInfo group = config.getCapGroupInfos().get(1);
        assertEquals(seed.skills.getLong("id"), group.getCapacityGroupId().longValue());
        // flags of the last row of the rank
        assertFalse(group.isSelfAssess());
        assertTrue(group.isExaminerAssess());
        CapItemInfo item = group.getCapItemInfos().get(0);
        assertEquals(seed.itemJava.getLong("id"), item.getCapItemId().longValue());
        // The inherit path name joins the group and item names with a newline.
        assertEquals("Skills\nCoding", item.getGroupInheritPathName());
        assertEquals("60%", group.getCapItemInfos().get(1).getItemMap().get("extweight"));
        // group extension fields are the header fields of the capability item form: none added
        assertEquals("", group.getGroupMap().get("groupExtendJson"));

        FormView container = new FormView(seed.std);
        // Another rank opened with InContainer targets quastdranktitleflex, and its config has no
        // requirement description.
        service.showQuaStdRankConfigView(seed.stdId, seed.rankId + 1, container, ShowType.InContainer);
        FormShowParameter embedded = container.getShownForms().get(0);
        assertEquals("quastdranktitleflex", embedded.getOpenStyle().getTargetKey());
        QuaStdRankEntryConfig bare = SerializationUtils.deSerializeFromBase64((String) embedded.getCustomParams().get("quaStdRankEntryConfig"));
        assertNull(bare.getRequireDes());
        // a chosen group with rows of other ranks only stays, without items
        assertEquals(0, bare.getCapGroupInfos().get(0).getCapItemInfos().size());
        assertEquals(1, bare.getCapGroupInfos().get(1).getCapItemInfos().size());

        // Standard id -1 shows no form, so the container still holds only its first shown form.
        service.showQuaStdRankConfigView(-1L, seed.rankId, container, null);
        assertEquals(1, container.getShownForms().size());
    }

    @Test
    void extensionHooksAndJobRelations() {
        DynamicObject std = save("caqm_qualistandard", "name", "Engineer");
        // One job scheme with two sequence rows (Tech as R1, Mgmt as R2), one family row for Tech
        // (family 70) and one class row for family 70 (class 80).
        DynamicObject scm = save("hbjm_jobscm", "name", "SCM");
        DynamicObject tech = save("hbjm_jobseq", "name", "Tech");
        save("hbjm_jobseqscm", "jobscm", scm, "jobseq", tech, "name", "R1");
        save("hbjm_jobseqscm", "jobscm", scm, "jobseq", save("hbjm_jobseq", "name", "Mgmt"), "name", "R2");
        save("hbjm_jobfamilyscm", "jobscm", scm, "jobseq", tech, "jobfamily", 70L);
        save("hbjm_jobclassscm", "jobscm", scm, "jobfamily", 70L, "jobclass", 80L);
        HbjmJobApplicationService jobs = ServiceFactory.getService(HbjmJobApplicationService.class);
        List<Long> scmIds = Collections.singletonList(scm.getLong("id"));
        Set<Long> itemIds = new HashSet<>(Arrays.asList(11L, 12L));

        // With no plug-in registered, the item ids stay unchanged and both sequence rows are
        // returned.
        service.setCapItemId(std, itemIds);
        assertEquals(2, itemIds.size());
        assertEquals(2, jobs.getScmAndSeqRelation(std, scmIds).length);

        long keep = tech.getLong("id");
        // The registered extension keeps only item 11 and adds a filter on the Tech sequence to
        // the relation queries.
        HRPlugInProxyFactory.register(EXT_POINT, new IQualiStandExtendService() {
            @Override
            public void setCapItemId(DynamicObject standObj, Set<Long> ids) {
                ids.removeIf(id -> id != 11L);
            }

            @Override
            public void setScmAndSeqQFilter(DynamicObject standObj, List<QFilter> list) {
                list.add(new QFilter("jobseq", "=", keep));
            }
        });
        service.setCapItemId(std, itemIds);
        assertEquals(Collections.singleton(11L), itemIds);
        DynamicObject[] seqs = jobs.getScmAndSeqRelation(std, scmIds);
        assertEquals(1, seqs.length);
        assertEquals(keep, seqs[0].getLong("jobseq.id"));
        // A null standard skips the extension's filter, so both sequence rows come back.
        assertEquals(2, jobs.getScmAndSeqRelation(null, scmIds).length);
        assertEquals(1, jobs.getSeqAndFamilyRelation(std, scmIds).length);
        assertEquals(1, jobs.getFamilyAndClassRelation(std, scmIds).length);
        // Looking sequence relations up by the Tech sequence id returns its row R1.
        assertEquals("R1", jobs.getScmAndSeqRelationBySeqId(Collections.singletonList(keep))[0].getString("name"));
    }
}
