// Stand-in for the platform class kd.tdc.tdcs.bussiness.ServiceFactory: one instance per tdcs service class.
package kd.tdc.tdcs.bussiness;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the tdcs services, one shared instance per class.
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

    public static Object getServiceNoNeedRegister(Class<?> type) {
        return getService(type);
    }
}
