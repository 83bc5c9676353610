/*
 * Maps bill form ids to fully qualified service class names and creates a new instance by
 * reflection on each request. getService(String) looks up the id and instantiates the class
 * through its no-argument constructor. getService(Class) reverses the lookup: it finds a bill form
 * id whose registered class name equals the class's name, then delegates to the string form.
 * Several ids share one class. A missing id or a failed instantiation becomes a RuntimeException
 * with a localized message.
 */
package kd.tdc.caqm.bussiness.formservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据类型服务工厂
 */
public class BillTypeServiceFactory {
    /**
     * Filled once in the static block and not changed afterwards. Class names are resolved only
     * when a service is requested, so a misspelt name surfaces at that call.
     */
    private static final Map<String, String> serviceMap;

    static {
        serviceMap = new HashMap<>(16);
        // Both apply bills share one service, so a reverse lookup for that class returns whichever
        // of the two ids the HashMap's iteration yields first.
        serviceMap.put("caqm_cerapplybill", "kd.tdc.caqm.bussiness.application.service.ApplyApplicationService");
        serviceMap.put("caqm_empapplybill", "kd.tdc.caqm.bussiness.application.service.ApplyApplicationService");
        serviceMap.put("caqm_cerexamine", "kd.tdc.caqm.bussiness.application.service.ExamineApplicationService");
        serviceMap.put("caqm_cerresolution", "kd.tdc.caqm.bussiness.application.service.ResoApplicationService");
        serviceMap.put("caqm_empselfassess", "kd.tdc.caqm.bussiness.application.service.EmpSelfApplicationService");
        serviceMap.put("caqm_qualexamine", "kd.tdc.caqm.bussiness.application.service.QualApplicationService");
        serviceMap.put("caqm_examschedule", "kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService");
        serviceMap.put("caqm_cerappealbill", "kd.tdc.caqm.bussiness.application.service.appeal.EmpAppealApplicationService");
        serviceMap.put("caqm_appealdealbill", "kd.tdc.caqm.bussiness.application.service.appeal.AppealDealApplicationService");
        serviceMap.put("caqm_appealcommbill", "kd.tdc.caqm.bussiness.application.service.appeal.AppealCommApplicationService");
        serviceMap.put("caqm_appealarrange", "kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService");
        serviceMap.put("caqm_appealexambill", "kd.tdc.caqm.bussiness.application.service.appeal.AppealExamApplicationService");
        serviceMap.put("caqm_appealresobill", "kd.tdc.caqm.bussiness.application.service.appeal.AppealResoApplicationService");
    }

    /**
     * 获取领域服务
     *
     * @return 服务实例
     */
    public static <T> T getService(Class<T> clazz) {
        // The first bill form id registered for the class is looked up; an unregistered class
        // throws with its simple name. The cast is unchecked.
        String billFormId = serviceMap.entrySet().stream().filter(entry -> entry.getValue().equals(clazz.getName()))
                .map(Map.Entry::getKey).findFirst().orElse(clazz.getSimpleName());
        return (T) getService(billFormId);
    }

    /**
     * 获取单据类型领域服务
     *
     * @param billFormId 单据类型ID，如：caqm_cerapplybill
     * @return 领域服务实例
     */
    public static Object getService(String billFormId) {
        String className = serviceMap.get(billFormId);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "BillTypeServiceFactory_0", "tdc-caqm-business"), billFormId));
        }
        try {
            // Nothing is cached: each call loads the class by name and creates a new object.
            Class clz = Class.forName(className);
            return clz.newInstance();
        } catch (Exception exp) {
            // A class that cannot be found, a missing accessible no-argument constructor and a
            // failing constructor all end here. Each is wrapped with the same message used for an
            // unknown id.
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "BillTypeServiceFactory_0", "tdc-caqm-business"), billFormId), exp);
        }
    }

}
