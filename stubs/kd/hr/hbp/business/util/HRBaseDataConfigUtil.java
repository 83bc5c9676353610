// Stand-in for the platform class kd.hr.hbp.business.util.HRBaseDataConfigUtil: base-data form settings from the store.
package kd.hr.hbp.business.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Settings of base-data forms, read from hbp_basedataconfig records {formid, isaudit, enablestatus}.
 */
public class HRBaseDataConfigUtil {

    /**
     * Whether the form's data is audited; false when the form has no settings.
     */
    public static boolean getAudit(String formId) {
        DynamicObject config = query(formId);
        return config != null && config.getBoolean("isaudit");
    }

    /**
     * The form's status settings {enablestatus}; empty when the form has no settings.
     */
    public static Map<String, Object> getStatus(String formId) {
        Map<String, Object> status = new HashMap<>();
        DynamicObject config = query(formId);
        if (config != null) {
            status.put("enablestatus", config.getString("enablestatus"));
        }
        return status;
    }

    private static DynamicObject query(String formId) {
        return new HRBaseServiceHelper("hbp_basedataconfig").queryOne("id,formid,isaudit,enablestatus",
                new QFilter[]{new QFilter("formid", "=", formId)});
    }
}
