// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls the other apps' stand-in services.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.remote.BRMRuleService;
import kd.hr.hbp.business.servicehelper.remote.HAOSBatchAdminOrgStructQueryService;
import kd.hr.hbp.business.servicehelper.remote.HRCSActivityService;
import kd.hr.hbp.business.servicehelper.remote.HRCSBizDataPermissionService;
import kd.hr.hbp.business.servicehelper.remote.HRCSDataPermissionService;
import kd.hr.hbp.business.servicehelper.remote.HRPIPersonService;
import kd.hr.hbp.business.servicehelper.remote.HRPIWorkRoleService;
import kd.hr.hbp.business.servicehelper.remote.HRTIService;

/**
 * Remote calls to other HR apps, dispatched by app and service name to one stand-in object per
 * service and by method name and argument count to its method.
 */
public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrpi/IHRPIPersonService", new HRPIPersonService());
        SERVICES.put("hrpi/IHRPIWorkRoleService", new HRPIWorkRoleService());
        SERVICES.put("hrcs/IHRCSActivityService", new HRCSActivityService());
        SERVICES.put("hrcs/IHRCSDataPermissionService", new HRCSDataPermissionService());
        SERVICES.put("hrcs/IHRCSBizDataPermissionService", new HRCSBizDataPermissionService());
        SERVICES.put("haos/IHAOSBatchAdminOrgStructQueryService", new HAOSBatchAdminOrgStructQueryService());
        SERVICES.put("hrti/IHRTIService", new HRTIService());
        SERVICES.put("brm/IBRMRuleService", new BRMRuleService());
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        Object target = SERVICES.get(app + "/" + service);
        if (target == null) {
            throw new IllegalArgumentException("no service " + app + "/" + service);
        }
        int argCount = args == null ? 0 : args.length;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == argCount) {
                try {
                    return candidate.invoke(target, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + app + "/" + service + "." + method + " with " + argCount + " args");
    }
}
