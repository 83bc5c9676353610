/*
 * Reads single values from a form's data entity or from a DynamicObject. When a key is missing or
 * the read throws, it logs and returns a default instead of propagating. Null inputs give the same
 * defaults without logging: null for strings, 0 for longs and false for booleans.
 */
package kd.tdc.caqm.bussiness.formservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 安全读取视图值
 */
public class CaqmEntitySafeValue {
    private static final Log logger = LogFactory.getLog(CaqmEntitySafeValue.class);

    /**
     * True if any argument is null; used to guard both the plugin or model and the key in one
     * call.
     */
    private static boolean isNull(Object... obj){
        for (Object o:obj){
            if(null==o) return true;
        }
        return false;
    }
    public static String getString(AbstractFormPlugin plugin,String key) {
        if(isNull(plugin,key)) return null;
        try {
            return plugin.getView().getModel().getDataEntity().getString(key);
        } catch (Exception e) {
            logger.error("cannot find key:{}",key);
            return null;
        }
    }

    public static Long getLong(AbstractFormPlugin plugin,String key) {
        if(isNull(plugin,key)) return 0L;
        try {
            // A failure anywhere along the view-model-entity chain is caught below, not only a
            // missing key.
            return plugin.getView().getModel().getDataEntity().getLong(key);
        } catch (Exception e) {
            logger.error("cannot find key:{}",key);
            return 0L;
        }
    }
    public static Boolean getBoolean(DynamicObject model,String key) {
        if(isNull(model,key)) return false;
        try {
            return model.getBoolean(key);
        } catch (Exception e) {
            logger.error("cannot find key:{}",key);
            return false;
        }
    }

}
