// Stand-in for the platform class kd.bos.metadata.entity.EntityItem: an item of entity metadata, by id and key.
package kd.bos.metadata.entity;

/**
 * An item of entity metadata, by id and key.
 *
 * @param <T> the runtime property type the item stands for
 */
public abstract class EntityItem<T> {

    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
