// Stand-in for the platform class kd.tdc.tdcs.bussiness.ServiceFactory: one instance per tdcs service class.
package kd.tdc.tdcs.bussiness;

/**
 * Gives the tdcs services, one shared instance per class (kept by the platform's ServiceFactory).
 */
public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return kd.bos.service.ServiceFactory.getService(type);
    }

    public static Object getServiceNoNeedRegister(Class<?> type) {
        return getService(type);
    }
}
