// Stand-in for the platform class kd.bos.metadata.dao.MetadataDao: answers from the metadata a host registers.
package kd.bos.metadata.dao;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;

/**
 * Metadata registered by the host, by category and id. A form and its entity share one id.
 */
public class MetadataDao {

    private static final Map<MetaCategory, Map<String, AbstractMetadata>> STORE = new EnumMap<>(MetaCategory.class);

    static {
        for (MetaCategory category : MetaCategory.values()) {
            STORE.put(category, new ConcurrentHashMap<>());
        }
    }

    /**
     * Registers (or replaces) metadata under its id in the category.
     */
    public static void register(MetaCategory category, AbstractMetadata meta) {
        STORE.get(category).put(meta.getId(), meta);
    }

    /**
     * The id of the metadata with this number in the category, or null.
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        return STORE.get(category).values().stream().filter(meta -> meta.getKey() != null && meta.getKey().equals(number))
                .map(AbstractMetadata::getId).findFirst().orElse(null);
    }

    /**
     * The metadata with this id in the category, or null.
     */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return id == null ? null : STORE.get(category).get(id);
    }

    /**
     * As readMeta: registered metadata is already the runtime one.
     */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }
}
