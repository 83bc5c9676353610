package kd.tdc.caqm.bussiness.formservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Seeding for the form service tests: records saved through the platform API, pages over saved bills.
 */
public final class FormJobsSeed {

    private FormJobsSeed() {
    }

    /** Saves a new record of the entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... kv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        helper.saveOne(obj);
        return obj;
    }

    /** A page over the bill as loaded from the store. */
    public static FormView viewOf(DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        return new FormView(new HRBaseServiceHelper(entity).queryOne(bill.getLong("id")));
    }

    /** The values under the keys: map entries, or the texts of a record's fields. */
    public static List<Object> values(Object source, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(source instanceof Map ? ((Map<?, ?>) source).get(key) : ((DynamicObject) source).getString(key));
        }
        return values;
    }
}
