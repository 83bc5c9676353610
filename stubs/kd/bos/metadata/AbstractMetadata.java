// Stand-in for the platform class kd.bos.metadata.AbstractMetadata: metadata of a form or entity, by id and number.
package kd.bos.metadata;

/**
 * Metadata of a form or an entity: its id and its number (key).
 */
public abstract class AbstractMetadata {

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
