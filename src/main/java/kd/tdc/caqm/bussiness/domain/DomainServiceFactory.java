/*
 * Creates domain service objects by name. A fixed table, filled once in the static initializer and
 * not changed afterwards, maps a short service name to a fully qualified class name. Each lookup
 * loads that class by reflection and returns a fresh instance. The class-based overload uses only
 * the class's simple name as the key, so callers pass an interface and get whatever object the
 * table names for it. No instance is cached, so two calls return two separate objects.
 */
package kd.tdc.caqm.bussiness.domain;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 本类用于提供对领域服务的管理
 *
 */
public class DomainServiceFactory {

    /**
     * Keys must equal the simple name of the class that callers pass to getService(Class); a key
     * without a loadable class behind it fails only at runtime, when it is first requested.
     */
    private static final Map<String, String> serviceMap = new HashMap<>(16);

    static {
        serviceMap.put("ApplyDomainService", "kd.tdc.caqm.bussiness.domain.apply.service.ApplyDomainService");
        serviceMap.put("EmpSelfDomainService", "kd.tdc.caqm.bussiness.domain.selfass.service.EmpSelfDomainService");
        serviceMap.put("ExamineDomainService", "kd.tdc.caqm.bussiness.domain.examine.service.ExamineDomainService");
        serviceMap.put("ResolutionDomainService", "kd.tdc.caqm.bussiness.domain.examine.service.ResolutionDomainService");
        serviceMap.put("EmpSelfAssessDomainService", "kd.tdc.caqm.bussiness.domain.selfass.service.EmpSelfAssessDomainService");
        serviceMap.put("RecordDomainService", "kd.tdc.caqm.bussiness.domain.audit.service.RecordDomainService");
        serviceMap.put("ConfigDomainService", "kd.tdc.caqm.bussiness.domain.database.service.ConfigDomainService");
        serviceMap.put("PlanDomainService", "kd.tdc.caqm.bussiness.domain.database.service.PlanDomainService");
        serviceMap.put("MaterialDomainService", "kd.tdc.caqm.bussiness.domain.database.service.MaterialDomainService");
        serviceMap.put("CaqmFormService", "kd.tdc.caqm.bussiness.formservice.CaqmFormService");
        serviceMap.put("ScheduleDomainService", "kd.tdc.caqm.bussiness.domain.database.service.ScheduleDomainService");
        serviceMap.put("ArrangeDomainService", "kd.tdc.caqm.bussiness.domain.examine.service.ArrangeDomainService");
        serviceMap.put("MsgMaintainDomainService", "kd.tdc.caqm.bussiness.domain.database.service.MsgMaintainDomainService");
        serviceMap.put("MessConfigDomainService","kd.tdc.caqm.bussiness.domain.database.service.MessConfigDomainService");
        serviceMap.put("AppealDealDomainService","kd.tdc.caqm.bussiness.domain.appeal.service.AppealDealDomainService");
        serviceMap.put("QualExamDomainService", "kd.tdc.caqm.bussiness.domain.qual.service.QualExamDomainService");
        serviceMap.put("EmpAppealDomainService", "kd.tdc.caqm.bussiness.domain.appeal.service.EmpAppealDomainService");
        serviceMap.put("AppealCommDomainService", "kd.tdc.caqm.bussiness.domain.appeal.service.AppealCommDomainService");
        serviceMap.put("AppealArrangeDomainService", "kd.tdc.caqm.bussiness.domain.appeal.service.AppealArrangeDomainService");
        serviceMap.put("AppealExamDomainService", "kd.tdc.caqm.bussiness.domain.appeal.service.AppealExamDomainService");
        serviceMap.put("AppealResoDomainService", "kd.tdc.caqm.bussiness.domain.appeal.service.AppealResoDomainService");
        serviceMap.put("QualiStandardDomainService", "kd.tdc.caqm.bussiness.domain.qualification.QualiStandardDomainService");
        serviceMap.put("RankSchemeDomainService", "kd.tdc.caqm.bussiness.domain.qualification.RankSchemeDomainService");
        serviceMap.put("CerAppHomeDomainService", "kd.tdc.caqm.bussiness.domain.workbench.service.CerAppHomeDomainService");
    }

    /**
     * 根据类名获取对应的领域服务实现
     *
     * @param clazz 接口类
     * @return 服务实现对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // The cast is unchecked because of erasure, so a mapped class that does not implement T
        // fails with ClassCastException where the caller assigns the result, not here; for example
        // EmpAppealDomainService.class gives the key "EmpAppealDomainService".
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * 根据微服务名称，获取对应的领域服务实现
     *
     * @param serviceName 微服务名称
     * @return 服务实现对象
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unknown name fails at once with a localized message that names the requested service.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "DomainServiceFactory_0", "tdc-caqm-business"), serviceName));
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor; a missing class, a
            // failing constructor or any other exception is rethrown with the same message and the
            // cause attached.
            Class clz = Class.forName(className);
            return clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "DomainServiceFactory_0", "tdc-caqm-business"), serviceName), exp);
        }
    }

}
