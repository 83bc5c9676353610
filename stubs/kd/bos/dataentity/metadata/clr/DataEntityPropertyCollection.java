// Stand-in for the platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection: properties of a type by name.
package kd.bos.dataentity.metadata.clr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The properties of an entity type, in ordinal order.
 */
public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty>, Serializable {

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    /**
     * The property of that name, or null.
     */
    public IDataEntityProperty get(String name) {
        return properties.get(name);
    }

    /**
     * Adds the property, or replaces the one of the same name.
     */
    public void add(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public int size() {
        return properties.size();
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        List<ICollectionProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : properties.values()) {
            if (property instanceof ICollectionProperty) {
                result.add((ICollectionProperty) property);
            }
        }
        return result;
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return new ArrayList<>(properties.values()).iterator();
    }
}
