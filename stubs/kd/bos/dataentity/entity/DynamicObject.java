// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a record (or row) of named values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * A record or entry row: values by property name. A reference field holds a record or its id;
 * reading it through a dotted path or getDynamicObject gives the record as stored now. Unset
 * values read as defaults ("", 0, false, null), unset collections as an empty attached one.
 */
public class DynamicObject extends DataEntityBase {

    final Map<String, Object> values = new LinkedHashMap<>();
    /** Top-level names a store query loaded (null: all); with the touched names, what a save writes. */
    Set<String> loaded;
    final Set<String> touched = new HashSet<>();
    private final DynamicObjectType type;
    private DataEntityState state;

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    @Override
    public Object getPkValue() {
        return longOf(values.get("id"));
    }

    public Object get(String key) {
        Object value = find(key, true);
        if (value instanceof DynamicObjectCollection && values.get(key) == value) {
            touched.add(key);
        }
        return value;
    }

    /**
     * Sets a value and marks it changed; "x_id" sets the id of reference x, and a reference's
     * changed flag lives on its "x_id" companion.
     */
    public void set(String key, Object value) {
        String name = key;
        if (!values.containsKey(key) && key.length() > 3 && key.endsWith("_id")) {
            name = key.substring(0, key.length() - 3);
            type.learnReference(name);
        }
        IDataEntityProperty property = type.learn(name, value);
        values.put(name, value);
        touched.add(name);
        if (property instanceof BasedataProp) {
            property = type.getProperties().get(name + "_id");
        }
        getDataEntityState().setBizChanged(property.getOrdinal(), true);
    }

    public String getString(String key) {
        Object value = find(key, false);
        if (value == null) {
            return "";
        } else if (value instanceof LocaleString) {
            String text = ((LocaleString) value).getLocaleValue();
            return text == null ? "" : text;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return String.valueOf(value);
    }

    public long getLong(String key) {
        return longOf(find(key, false));
    }

    public int getInt(String key) {
        return (int) longOf(find(key, false));
    }

    public boolean getBoolean(String key) {
        Object value = find(key, false);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = find(key, false);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public Date getDate(String key) {
        return (Date) find(key, false);
    }

    public LocaleString getLocaleString(String key) {
        Object value = find(key, false);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(getString(key));
    }

    /**
     * The referenced record (for an id: the stored record with that id, or null).
     */
    public DynamicObject getDynamicObject(String key) {
        Object value = find(key, true);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        long id = longOf(value);
        return id == 0 ? null : DataStore.find(id);
    }

    /**
     * The rows of an entry or multi-select field; an unset one is created empty and kept.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        int dot = key.lastIndexOf('.');
        if (dot > 0) {
            DynamicObject owner = getDynamicObject(key.substring(0, dot));
            return owner == null ? new DynamicObjectCollection() : owner.getDynamicObjectCollection(key.substring(dot + 1));
        }
        Object value = find(key, false);
        if (value == null) {
            if (type.getItemType(key) == null) {
                type.learn(key, new DynamicObjectCollection());
            }
            value = newCollection(key);
        }
        touched.add(key);
        return (DynamicObjectCollection) value;
    }

    /**
     * Looks a (dotted) path up; with resolve, an id held by a reference field gives the stored record.
     */
    Object find(String key, boolean resolve) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value == null) {
                return unset(key);
            }
            return resolve ? resolve(key, value) : value;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String rest = key.substring(dot + 1);
            Object head = find(key.substring(0, dot), false);
            if (head == null || head instanceof DynamicObjectCollection) {
                return null;
            }
            if (!(head instanceof DynamicObject)) {
                if ("id".equals(rest)) {
                    return longOf(head);
                }
                head = DataStore.find(longOf(head));
            }
            return head == null ? null : ((DynamicObject) head).find(rest, resolve);
        }
        if (key.length() > 3 && key.endsWith("_id")) {
            String base = key.substring(0, key.length() - 3);
            if (values.containsKey(base) || type.getProperties().get(base) != null) {
                Object value = values.get(base);
                return value == null ? null : longOf(value);
            }
        }
        return unset(key);
    }

    private Object unset(String key) {
        return type.getItemType(key) == null ? null : newCollection(key);
    }

    private DynamicObjectCollection newCollection(String key) {
        DynamicObjectType itemType = type.getItemType(key);
        DynamicObjectCollection rows = type.getProperties().get(key) instanceof MulBasedataProp
                ? new MulBasedataDynamicObjectCollection(itemType, this) : new DynamicObjectCollection(itemType, this);
        values.put(key, rows);
        return rows;
    }

    private Object resolve(String key, Object value) {
        boolean reference = type.getProperties().get(key) instanceof BasedataProp || "fbasedataid".equals(key);
        if (reference && (value instanceof Number || value instanceof String)) {
            long id = longOf(value);
            DynamicObject record = id == 0 ? null : DataStore.find(id);
            return record != null ? record : (id == 0 ? null : value);
        }
        return value;
    }

    /**
     * A value as a long: a record gives its id, text is parsed, null and blank give 0.
     */
    static long longOf(Object value) {
        if (value == null) {
            return 0L;
        } else if (value instanceof DynamicObject) {
            return (Long) ((DynamicObject) value).getPkValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
