// Stand-in for the platform class kd.bos.service.ServiceFactory: one instance per platform service class.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the platform services (here: ScheduleManager), one shared instance per class.
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, k -> {
            try {
                return k.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + k.getName(), e);
            }
        }));
    }
}
