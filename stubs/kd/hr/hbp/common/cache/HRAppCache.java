// Stand-in for the platform class kd.hr.hbp.common.cache.HRAppCache: gives the cache of an app.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app caches, one per app name for the life of the JVM.
 */
public class HRAppCache {

    private static final Map<String, HRAppCacheImpl> CACHES = new ConcurrentHashMap<>();

    public static HRAppCacheImpl get(String appName) {
        return CACHES.computeIfAbsent(appName, k -> new HRAppCacheImpl());
    }
}
