// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: extensions registered by a host.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extension points and the extensions a host registered on them.
 */
public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    /**
     * Registers an extension on the extension point.
     */
    public static void register(String extPoint, Object plugin) {
        PLUGINS.computeIfAbsent(extPoint, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /**
     * Removes every extension of every point.
     */
    public static void clear() {
        PLUGINS.clear();
    }

    /**
     * A proxy over the extensions of the point that are of the given type.
     */
    public static <T> HRPluginProxy<T> create(Object context, Class<T> type, String extPoint, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPoint, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                plugins.add(type.cast(plugin));
            }
        }
        return new HRPluginProxy<>(plugins);
    }
}
