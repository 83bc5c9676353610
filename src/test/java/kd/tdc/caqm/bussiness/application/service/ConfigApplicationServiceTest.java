/*
 * Tests ConfigApplicationService.queryValueByKey, which reads a caqm_config value by key and keeps
 * it in the app cache under getRealKey(key). A cached value wins over later saves until the cache
 * entry is removed or replaced through putInAppCache.
 */
package kd.tdc.caqm.bussiness.application.service;

import static kd.tdc.caqm.bussiness.TestSeed.save;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.caqm.bussiness.application.ServiceFactory;

/**
 * Configuration values from caqm_config through the app cache.
 */
public class ConfigApplicationServiceTest {

    /**
     * Saves changes to an existing config record.
     */
    private static final HRBaseServiceHelper CONFIG = new HRBaseServiceHelper("caqm_config");

    private final ConfigApplicationService service = ServiceFactory.getService(ConfigApplicationService.class);

    @BeforeEach
    public void reset() {
        DataStore.clear();
        // The cache outlives DataStore.clear, so the entry is removed to keep a cached value from
        // a previous test out of the first assert.
        service.removeCache(service.getRealKey("timeout"));
    }

    private static DynamicObject saveConfig(String key, String value) {
        return save("caqm_config", "key", key, "value", value);
    }

    @Test
    public void secondReadComesFromTheCacheUntilRemoved() {
        // A missing key gives null, and the "30" read after the save shows that null was not
        // cached.
        assertNull(service.queryValueByKey("timeout"));
        DynamicObject config = saveConfig("timeout", "30");
        saveConfig("other", "1");
        assertEquals("30", service.queryValueByKey("timeout"));
        config.set("value", "45");
        CONFIG.saveOne(config);
        // Still "30" although "45" is stored, because the value comes from the cache.
        assertEquals("30", service.queryValueByKey("timeout"));

        service.removeCache(service.getRealKey("timeout"));
        assertEquals("45", service.queryValueByKey("timeout"));

        // A value put straight into the cache is returned without checking the store.
        service.putInAppCache(service.getRealKey("timeout"), "60");
        assertEquals("60", service.queryValueByKey("timeout"));
        // queryByPk reads the record by id from the store, apart from the cache.
        assertEquals("timeout", service.queryByPk("key,value", config.getLong("id")).getString("key"));
    }
}
