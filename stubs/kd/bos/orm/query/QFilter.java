// Stand-in for the platform class kd.bos.orm.query.QFilter: a filter condition, evaluated on records in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

/**
 * "property cp value", with and/or filters folded from left to right, each one a group. A
 * reference compares its id; a path into an entry or multi-select field matches when one row
 * matches the whole filter; blank text, null, 0, "0" and false are alike; a number-like
 * property ("1") is that constant.
 */
public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    /**
     * Whether the record matches this filter.
     */
    public boolean test(DynamicObject record) {
        // The platform QFilter is turned into a database query, while this stub evaluates it in
        // Java against one loaded record, trying each combination of rows of the entries that the
        // filter names.
        Set<String> heads = new LinkedHashSet<>();
        collectHeads(heads);
        List<String> entries = new ArrayList<>();
        for (String head : heads) {
            if (record.get(head) instanceof DynamicObjectCollection) {
                entries.add(head);
            }
        }
        return bind(record, entries, 0, new HashMap<>());
    }

    private void collectHeads(Set<String> heads) {
        heads.add(property.split("\\.")[0].trim());
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectHeads(heads);
        }
    }

    /**
     * Tries each combination of rows of the entries the filter names.
     */
    private boolean bind(DynamicObject record, List<String> entries, int index, Map<String, DynamicObject> rows) {
        if (index == entries.size()) {
            return eval(record, rows);
        }
        String entry = entries.get(index);
        DynamicObjectCollection collection = (DynamicObjectCollection) record.get(entry);
        for (DynamicObject row : collection.isEmpty() ? Collections.<DynamicObject>singletonList(null) : collection) {
            rows.put(entry, row);
            if (bind(record, entries, index + 1, rows)) {
                return true;
            }
        }
        return false;
    }

    private boolean eval(DynamicObject record, Map<String, DynamicObject> rows) {
        boolean result = leaf(record, rows);
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            result = "and".equals(nest[0]) ? result && filter.eval(record, rows) : result || filter.eval(record, rows);
        }
        return result;
    }

    private boolean leaf(DynamicObject record, Map<String, DynamicObject> rows) {
        List<Object> found = new ArrayList<>();
        String path = property.trim();
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (path.matches("-?\\d+(\\.\\d+)?")) {
            found.add(path);
        } else if (rows.containsKey(head)) {
            collect(rows.get(head), dot < 0 ? null : path.substring(dot + 1), found);
        } else {
            collect(record, path, found);
        }
        for (Object one : found) {
            if (compare(plain(one))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The values at the path; rows of collections on the way each give theirs.
     */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) current).isEmpty()) {
                found.add(null);
            }
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, found);
            }
        } else if (path == null || current == null) {
            found.add(current);
        } else if (!(current instanceof DynamicObject)) {
            long id = longOf(current);
            if ("id".equals(path)) {
                found.add(id);
            } else {
                collect(id == 0 ? null : DataStore.find(id), path, found);
            }
        } else {
            DynamicObject record = (DynamicObject) current;
            int dot = path.indexOf('.');
            if (dot < 0) {
                collect(record.get(path), null, found);
            } else {
                collect(record.get(path.substring(0, dot)), path.substring(dot + 1), found);
            }
        }
    }

    private boolean compare(Object actual) {
        String op = cp.trim().toLowerCase();
        switch (op) {
            case "=":
            case "==":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
            case "not in":
                boolean any = false;
                for (Object item : items(value)) {
                    any = any || same(actual, item);
                }
                return "in".equals(op) == any;
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer order = order(actual, plain(value));
                if (order == null) {
                    return false;
                }
                return ">".equals(op) ? order > 0 : ">=".equals(op) ? order >= 0 : "<".equals(op) ? order < 0 : order <= 0;
            case "like":
            case "not like":
                boolean like = actual != null && Pattern.compile(toRegex(String.valueOf(value)), Pattern.DOTALL)
                        .matcher(actual.toString()).matches();
                return "like".equals(op) == like;
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            default:
                throw new IllegalArgumentException("unknown compare operator: " + cp);
        }
    }

    private static String toRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        } else if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        } else if (value instanceof LocaleString || value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object a = plain(actual);
        Object b = plain(expected);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            if (other instanceof Number || other instanceof Boolean) {
                return !truth(other);
            }
            return other == null || other instanceof String && (((String) other).trim().isEmpty() || "0".equals(((String) other).trim()));
        } else if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        } else if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        String s = a.toString();
        String t = b.toString();
        return s.equals(t) || s.trim().isEmpty() && t.trim().isEmpty();
    }

    private static Integer order(Object actual, Object expected) {
        Object a = plain(actual);
        if (a == null && number(expected) != null) {
            a = 0;
        }
        if (a == null || expected == null) {
            return null;
        } else if (a instanceof Date && expected instanceof Date) {
            return ((Date) a).compareTo((Date) expected);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(expected);
        if (x != null && y != null && (a instanceof Number || expected instanceof Number)) {
            return x.compareTo(y);
        }
        // Text is ordered here by String.compareTo, which compares UTF-16 code units, not by the
        // database collation that a platform query would use.
        return a.toString().compareTo(expected.toString());
    }

    private static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        BigDecimal number = number(value);
        return number != null ? number.signum() != 0 : "true".equalsIgnoreCase(String.valueOf(value).trim());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value == null ? "" : value.toString().trim();
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }

    private static long longOf(Object value) {
        BigDecimal number = value instanceof Boolean ? null : number(value);
        return number == null ? 0L : number.longValue();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }
}
