// Stand-in for the platform class kd.bos.entity.AppMetadataCache: app infos read from the store.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * App metadata over the store record bos_app {number, appid}.
 */
public class AppMetadataCache {

    /**
     * The app with that number, or null when none is stored.
     */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = new HRBaseServiceHelper("bos_app").queryOne("id,number,appid",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : new AppInfo(app.getString("appid"));
    }
}
