// Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: an entity's metadata with its items.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/**
 * Metadata of an entity: its items (fields and others) in order.
 */
public class EntityMetadata extends AbstractMetadata {

    private final List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
