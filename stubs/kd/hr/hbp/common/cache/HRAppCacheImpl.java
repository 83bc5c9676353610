// Stand-in for the platform class kd.hr.hbp.common.cache.HRAppCacheImpl: one app's cache in memory.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values cached for one app, kept in memory.
 */
public class HRAppCacheImpl {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * The cached value, or null when absent.
     */
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    /**
     * Caches the value; a null value removes the key.
     */
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }
}
