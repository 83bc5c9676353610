package kd.tdc.caqm.bussiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Test data for all tests, through the platform API: records saved from field/value pairs, entry rows, stored
 * copies, pages over saved bills and the values read back from them.
 */
public final class TestSeed {

    private TestSeed() {
    }

    /** Empties the store and makes the user with the id the current one. */
    public static void clearStore(long currentUserId) {
        DataStore.clear();
        RequestContext.get().setCurrUserId(currentUserId);
    }

    /** Saves a new record of the entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... kv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = set(helper.generateEmptyDynamicObject(), kv);
        helper.saveOne(obj);
        return obj;
    }

    /** Adds a row with the given field/value pairs to the rows. */
    public static DynamicObject row(DynamicObjectCollection rows, Object... kv) {
        return set(rows.addNew(), kv);
    }

    /** Sets the field/value pairs on the object and returns it. */
    public static DynamicObject set(DynamicObject obj, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        return obj;
    }

    /** The stored record of the entity with the id. */
    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /** A page over the bill as loaded from the store. */
    public static FormView viewOf(DynamicObject bill) {
        return new FormView(load(bill.getDataEntityType().getName(), bill.getLong("id")));
    }

    /** The text of the label under the key on the page. */
    public static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    /** The values under the keys: map entries, or the texts of a record's fields. */
    public static List<Object> values(Object source, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(source instanceof Map ? ((Map<?, ?>) source).get(key) : ((DynamicObject) source).getString(key));
        }
        return values;
    }

    /** The bill numbers of the bills, sorted. */
    public static Set<String> billNos(DynamicObject[] bills) {
        Set<String> numbers = new TreeSet<>();
        for (DynamicObject bill : bills) {
            numbers.add(bill.getString("billno"));
        }
        return numbers;
    }
}
