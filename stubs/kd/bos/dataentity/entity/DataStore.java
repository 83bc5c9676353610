// Stand-in for the platform's database (not a platform class): all records of all entities in memory, one store per JVM.
package kd.bos.dataentity.entity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * The records behind the query and save helpers, kept by entity (after the entity-to-table names
 * of entitytables.properties). Ids come from one sequence and are unique across the store. Reads
 * give copies; saves insert (id 0 or unknown) or merge into the stored record.
 */
public final class DataStore {

    /**
     * Records live only in these in-memory maps, so they are lost when the JVM exits, unlike the
     * platform, which keeps saved records in its database.
     */
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<Long, DynamicObject> RECORDS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Properties TABLE_NAMES = new Properties();
    private static long lastId = 1_000_000L;

    static {
        try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream("entitytables.properties")) {
            if (in != null) {
                TABLE_NAMES.load(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read entitytables.properties", e);
        }
    }

    private DataStore() {
    }

    /**
     * The entity whose rows the given entity reads and writes.
     */
    private static String table(String entity) {
        return TABLE_NAMES.getProperty(entity, entity);
    }

    /**
     * The type of an entity (entities of one table share its properties).
     */
    public static synchronized DynamicObjectType type(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            String table = table(entity);
            type = table.equals(entity) ? new DynamicObjectType(entity)
                    : new DynamicObjectType(entity, type(table).getProperties());
            TYPES.put(entity, type);
        }
        return type;
    }

    public static synchronized long[] newIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ++lastId;
        }
        return ids;
    }

    /**
     * A copy of the stored record with that id (of any entity), or null.
     */
    public static synchronized DynamicObject find(long id) {
        DynamicObject record = RECORDS.get(id);
        return record == null ? null : copy(record, record.getDataEntityType());
    }

    /**
     * Copies of the matching records; a save of one writes the selected and the changed fields.
     */
    public static synchronized DynamicObject[] query(String entity, String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = matches(entity, filters, orderBy);
        DynamicObject[] result = new DynamicObject[records.size()];
        Set<String> mask = mask(select);
        for (int i = 0; i < result.length; i++) {
            result[i] = copy(records.get(i), type(entity));
            result[i].loaded = mask;
        }
        return result;
    }

    /**
     * Flat rows keyed by the select names as written (or their "as" alias), one per row of an
     * entry named in the select; references give their ids.
     */
    public static synchronized DynamicObjectCollection queryFlat(String entity, String select, QFilter[] filters, String orderBy) {
        String[] items = select == null ? new String[]{"id"} : select.split(",");
        String[] paths = new String[items.length];
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("(?i)\\s+as\\s+");
            paths[i] = parts[0].trim();
            names[i] = parts[parts.length - 1].trim();
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        for (DynamicObject record : matches(entity, filters, orderBy)) {
            String entry = null;
            for (String path : paths) {
                int dot = path.indexOf('.');
                if (dot > 0 && record.find(path.substring(0, dot), false) instanceof DynamicObjectCollection) {
                    entry = path.substring(0, dot);
                    break;
                }
            }
            List<DynamicObject> rows = Collections.singletonList(null);
            if (entry != null && !((DynamicObjectCollection) record.find(entry, false)).isEmpty()) {
                rows = (DynamicObjectCollection) record.find(entry, false);
            }
            for (DynamicObject row : rows) {
                DynamicObject flat = new DynamicObject(result.getDynamicObjectType());
                for (int i = 0; i < paths.length; i++) {
                    Object value;
                    if (entry != null && paths[i].startsWith(entry + ".")) {
                        value = row == null ? null : row.find(paths[i].substring(entry.length() + 1), false);
                    } else {
                        value = record.find(paths[i], false);
                    }
                    flat.values.put(names[i], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                            : value instanceof DynamicObjectCollection ? null : value);
                }
                result.add(flat);
            }
        }
        return result;
    }

    public static synchronized int count(String entity, QFilter[] filters) {
        return matches(entity, filters, null).size();
    }

    /**
     * Inserts or updates each object and writes the new ids (records and rows) into it.
     */
    public static synchronized void save(String entity, DynamicObject[] objects) {
        String table = table(entity);
        Map<Long, DynamicObject> rows = TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>());
        for (DynamicObject object : objects) {
            if (object == null) {
                continue;
            }
            long id = DynamicObject.longOf(object.values.get("id"));
            DynamicObject stored = id == 0 ? null : rows.get(id);
            Set<String> keys = null;
            if (stored == null) {
                id = id == 0 ? ++lastId : Math.max(id, 0);
                lastId = Math.max(lastId, id);
                stored = new DynamicObject(type(table));
                rows.put(id, stored);
                RECORDS.put(id, stored);
            } else if (object.loaded != null) {
                keys = new HashSet<>(object.loaded);
                keys.addAll(object.touched);
            }
            object.values.put("id", id);
            store(stored, object, keys);
        }
    }

    public static synchronized void delete(String entity, Object[] pks) {
        Map<Long, DynamicObject> rows = TABLES.get(table(entity));
        for (Object pk : pks) {
            long id = DynamicObject.longOf(pk);
            if (rows != null && rows.remove(id) != null) {
                RECORDS.remove(id);
            }
        }
    }

    /**
     * Removes all records and learnt types (ids keep counting).
     */
    public static synchronized void clear() {
        TABLES.clear();
        RECORDS.clear();
        TYPES.clear();
    }

    /**
     * A copy of all records, for restore (transaction rollback).
     */
    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        TABLES.forEach((table, rows) -> {
            Map<Long, DynamicObject> copied = new LinkedHashMap<>();
            rows.forEach((id, record) -> copied.put(id, copy(record, record.getDataEntityType())));
            copy.put(table, copied);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        TABLES.clear();
        RECORDS.clear();
        TABLES.putAll((Map<String, Map<Long, DynamicObject>>) snapshot);
        TABLES.values().forEach(RECORDS::putAll);
    }

    private static List<DynamicObject> matches(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        Map<Long, DynamicObject> rows = TABLES.get(table(entity));
        if (rows == null) {
            return result;
        }
        for (DynamicObject record : rows.values()) {
            boolean match = true;
            for (int i = 0; filters != null && i < filters.length && match; i++) {
                match = filters[i] == null || filters[i].test(record);
            }
            if (match) {
                result.add(record);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String item : orderBy.trim().split("\\s*,\\s*")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> compare(a.find(parts[0], false), b.find(parts[0], false));
                one = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one;
                order = order == null ? one : order.thenComparing(one);
            }
            result.sort(order);
        }
        return result;
    }

    private static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a instanceof LocaleString ? a.toString() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b instanceof LocaleString ? b.toString() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } else if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * The top-level names a select loads; null for all.
     */
    private static Set<String> mask(String select) {
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            return null;
        }
        Set<String> mask = new HashSet<>();
        mask.add("id");
        for (String item : select.split(",")) {
            String name = item.trim().split("[.\\s]")[0];
            mask.add(name);
            if (name.length() > 3 && name.endsWith("_id")) {
                mask.add(name.substring(0, name.length() - 3));
            }
        }
        return mask;
    }

    /**
     * Writes the values of src (only the keys given, null for all) into the stored target.
     */
    private static void store(DynamicObject target, DynamicObject src, Set<String> keys) {
        DynamicObjectType type = target.getDataEntityType();
        for (Map.Entry<String, Object> entry : new ArrayList<>(src.values.entrySet())) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (keys != null && !keys.contains(key)) {
                continue;
            }
            type.learn(key, value);
            if (value instanceof DynamicObjectCollection) {
                value = storeRows((DynamicObjectCollection) value, target.values.get(key), type.getItemType(key));
            } else if (value instanceof DynamicObject) {
                long id = DynamicObject.longOf(value);
                value = id != 0 && RECORDS.containsKey(id) ? (Object) id
                        : copy((DynamicObject) value, ((DynamicObject) value).getDataEntityType());
            } else if (value instanceof Date) {
                value = ((Date) value).clone();
            }
            target.values.put(key, value);
        }
    }

    private static DynamicObjectCollection storeRows(DynamicObjectCollection src, Object old, DynamicObjectType itemType) {
        boolean multi = src instanceof MulBasedataDynamicObjectCollection;
        DynamicObjectCollection result = multi ? new MulBasedataDynamicObjectCollection(itemType, null)
                : new DynamicObjectCollection(itemType, null);
        for (DynamicObject row : src) {
            DynamicObject target = null;
            String idKey = multi ? "pkid" : "id";
            long id = DynamicObject.longOf(row.values.get(idKey));
            if (id == 0) {
                id = ++lastId;
                row.values.put(idKey, id);
            }
            lastId = Math.max(lastId, id);
            if (old instanceof DynamicObjectCollection && !multi) {
                for (DynamicObject oldRow : (DynamicObjectCollection) old) {
                    target = DynamicObject.longOf(oldRow.values.get("id")) == id ? oldRow : target;
                }
            }
            target = target == null ? new DynamicObject(itemType) : target;
            store(target, row, null);
            if (!multi && DynamicObject.longOf(target.values.get("seq")) == 0) {
                target.values.put("seq", result.size() + 1);
            }
            result.add(target);
        }
        return result;
    }

    private static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : src.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectType itemType = type.getItemType(entry.getKey());
                itemType = itemType == null ? rows.getDynamicObjectType() : itemType;
                DynamicObjectCollection copied = rows instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(itemType, copy) : new DynamicObjectCollection(itemType, copy);
                for (DynamicObject row : rows) {
                    copied.add(copy(row, itemType));
                }
                value = copied;
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value, ((DynamicObject) value).getDataEntityType());
            } else if (value instanceof Date) {
                value = ((Date) value).clone();
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }
}
