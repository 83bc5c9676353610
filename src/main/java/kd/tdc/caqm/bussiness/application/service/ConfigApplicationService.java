/*
 * Reads configuration values by key, checking the application cache first and falling back to the
 * config table on a miss or cache error. Values found in the table are written back to the cache
 * under a prefixed key. Other methods put or remove cache entries and load a config row by id.
 */
package kd.tdc.caqm.bussiness.application.service;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.database.service.ConfigDomainService;

public class ConfigApplicationService {
	private static final Log LOG = LogFactory.getLog(ConfigApplicationService.class);
	/**
	 * The cast ties this class to the concrete cache implementation behind the "caqm" region.
	 */
	private static final HRAppCacheImpl APP_CACHE = (HRAppCacheImpl) HRAppCache.get("caqm");
	private static final ConfigDomainService CONFIG_SERVICE = DomainServiceFactory.getService(ConfigDomainService.class);
	
    public ConfigApplicationService() {
    }

    /**
     * 根据key查询配置
     *
     * @param key 配置key
     * @return 配置value
     */
    public String queryValueByKey(String key) {
        // Cache entries use ":caqm_config:" plus the key, while the table query below uses the raw
        // key; for example "limit" is cached as ":caqm_config:limit".
        String realKey = getRealKey(key);
        // 从缓存中获取
        String value = "";
        try {
            value = APP_CACHE.get(realKey, String.class);
        } catch (Exception e) {
            LOG.error("APP_CACHE#get error");
        }
        if (HRStringUtils.isNotEmpty(value)) {
            return value;
        }
        // 从数据库查询
        QFilter keyFilter = new QFilter("key", "=", key);
        DynamicObject config = CONFIG_SERVICE.queryByPk("key,value", new QFilter[]{keyFilter});
        // A missing row gives null, so the method returns null, not "", when neither source has
        // the key.
        value = Optional.ofNullable(config).map(item -> item.getString("value")).orElse(null);
        // Only non-null values are cached; an empty string from the table is cached but will not
        // count as a hit next time.
        if (Objects.nonNull(value)) {
            // 写缓存
            putInAppCache(realKey, value);
        }
        return value;
    }

    /**
     * 向缓存放入配置
     *
     * @param key   配置key
     * @param value 配置value
     */
    public void putInAppCache(String key, String value) {
        APP_CACHE.put(key, value);
        LOG.info(MessageFormat.format("putInAppCache, key: {0}, value: {1}", key, value));
    }

    /**
     * 根据配置key删除缓存
     *
     * @param key 配置key
     */
    public void removeCache(String key) {
        APP_CACHE.remove(key);
        LOG.info(MessageFormat.format("removeCache, key: {0}", key));
    }

    public DynamicObject queryByPk(String selectProperties, Object pkId) {
        QFilter idFilter = new QFilter("id", "=", pkId);
        return CONFIG_SERVICE.queryByPk(selectProperties, new QFilter[]{idFilter});
    }

    public String getRealKey(String key) {
        return ":caqm_config:" + key;
    }
}
