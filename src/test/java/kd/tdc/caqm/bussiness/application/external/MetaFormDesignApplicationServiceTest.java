/*
 * Registers a base form, its entity and an extension in MetadataDao and inserts matching
 * t_meta_formdesign rows, then checks what MetaFormDesignApplicationService reads from them. The
 * extension row with the longest inherit path is the one whose added fields are reported. Those
 * fields come back as JSON in entity order with key, name and mustInput, filtered by a range code.
 * setMustInputFlag is checked through the Base64-serialized map it returns, and an unknown form
 * yields an empty string from both methods.
 */
package kd.tdc.caqm.bussiness.application.external;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Fields the last extension of a form adds, by range, and must-input flags, from registered metadata and
 * t_meta_formdesign rows.
 */
public class MetaFormDesignApplicationServiceTest {

    private static final String FORM = "caqm_qualistandard";

    private final MetaFormDesignApplicationService service = ServiceFactory.getService(MetaFormDesignApplicationService.class);

    @BeforeEach
    void reset() {
        // The pattern deletes only design rows whose number ends with the form key, which covers
        // the base row and both the ext1_ and ext2_ rows inserted by registerForms.
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign where fnumber like ?", new Object[]{"%" + FORM});
    }

    /**
     * Each form is registered under the same id as an entity registered below, and its key is the
     * form number the service is asked about.
     */
    private static void form(String id, String key, ControlAp... controls) {
        FormMetadata meta = new FormMetadata();
        meta.setId(id);
        meta.setKey(key);
        meta.getItems().addAll(Arrays.asList(controls));
        MetadataDao.register(MetaCategory.Form, meta);
    }

    private static void entity(String id, EntityItem<?>... items) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(id);
        meta.getItems().addAll(Arrays.asList(items));
        MetadataDao.register(MetaCategory.Entity, meta);
    }

    /**
     * Control ids get an ap_ prefix and display names an N- prefix, so the assertions can tell a
     * name apart from a key.
     */
    private static <T extends ControlAp> T ap(T ap, String key) {
        ap.setId("ap_" + key);
        ap.setKey(key);
        ap.setName(new LocaleString("N-" + key));
        return ap;
    }

    /**
     * Only Field items take the must-input flag; for any other EntityItem the argument is ignored.
     */
    private static <T extends EntityItem<?>> T item(T item, String key, boolean mustInput) {
        item.setId("ap_" + key);
        item.setKey(key);
        if (item instanceof Field) {
            ((Field) item).setMustInput(mustInput);
        }
        return item;
    }

    /**
     * fmasterid points an extension row at its base row, and finheritpath lists the chain from the
     * base to that extension.
     */
    private static void designRow(String fid, String number, String type, String master, String path) {
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, ftype, fmasterid, finheritpath) values (?, ?, ?, ?, ?)",
                new Object[]{fid, number, type, master, path});
    }

    /** Base form, a first extension, and the last one (longest inherit path) adding ext1, extlevel, extweight (entry). */
    private void registerForms() {
        FieldAp name = ap(new FieldAp(), "name");
        EntryFieldAp itemId = ap(new EntryFieldAp(), "itemid");
        form("std_base", FORM, name, itemId);
        entity("std_base", item(new Field(), "name", false), item(new Field(), "itemid", true), item(new Field(), "number", true));
        // FieldAp controls are header fields and EntryFieldAp controls are entry fields. name and
        // itemid repeat the base form's controls and never appear as added fields.
        form("std_ext2", "ext2_" + FORM, name, itemId, ap(new FieldAp(), "ext1"), ap(new FieldAp(), "extlevel"),
                ap(new EntryFieldAp(), "extweight"), ap(new FieldAp(), "extgroup"));
        // entity order decides the output order; "extgroup" is no Field (an entry, say) and is left out
        entity("std_ext2", item(new Field(), "name", false), item(new Field(), "extweight", false),
                item(new EntityItem<Object>() { }, "extgroup", false), item(new Field(), "ext1", false),
                item(new Field(), "extlevel", true));
        // X2 is inserted before X1, so insertion order alone would make X1 the last row. Only
        // choosing by the longer path E1,X1,X2 selects the registered ext2 form.
        designRow("E1", FORM, "0", null, null);
        designRow("X2", "ext2_" + FORM, "2", "E1", "E1,X1,X2");
        designRow("X1", "ext1_" + FORM, "2", "E1", "E1,X1");
    }

    private static String keys(String json) {
        return JSON.parseArray(json, JSONObject.class).stream().map(f -> f.getString("key")).collect(Collectors.joining(","));
    }

    @Test
    void extendFieldsOfTheLastExtensionByRange() {
        registerForms();

        // Range 2 returns only the added header fields, ext1 then extlevel, with extlevel
        // required. Range 3 gives the entry field extweight, and range 1 gives all three in entity
        // order.
        String header = service.getExtendFieldToJSONString(FORM, "2");
        List<JSONObject> fields = JSON.parseArray(header, JSONObject.class);
        assertEquals("ext1,extlevel", keys(header));
        assertEquals("N-extlevel", fields.get(1).getString("name"));
        assertEquals(Boolean.TRUE, fields.get(1).getBoolean("mustInput"));
        assertEquals(Boolean.FALSE, fields.get(0).getBoolean("mustInput"));
        assertEquals("extweight", keys(service.getExtendFieldToJSONString(FORM, "3")));
        assertEquals("extweight,ext1,extlevel", keys(service.getExtendFieldToJSONString(FORM, "1")));
        // For an unregistered form the result is an empty string, not an empty JSON array.
        assertEquals("", service.getExtendFieldToJSONString("caqm_unknownform", "2"));
    }

    @Test
    void mustInputFlagsOfSetFields() {
        registerForms();
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("name", true);
        flags.put("itemid", false);
        // The flags include a null value and a key, other, that is no field of the form.
        flags.put("number", null);
        flags.put("other", false);

        String text = service.setMustInputFlag(FORM, flags);

        // All four keys come back. name reads false and itemid true, which are the entity's own
        // must-input values, while number reads null.
        Map<String, Boolean> read = SerializationUtils.deSerializeFromBase64(text);
        assertEquals(Boolean.FALSE, read.get("name"));
        assertEquals(Boolean.TRUE, read.get("itemid"));
        assertNull(read.get("number"));
        assertEquals(4, read.size());
        assertEquals("", service.setMustInputFlag("caqm_unknownform", new HashMap<>()));
    }
}
