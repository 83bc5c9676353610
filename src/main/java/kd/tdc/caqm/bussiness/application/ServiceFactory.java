/*
 * Maps a service name to a fully qualified class name and makes a new instance of that class by
 * reflection on each request. The table is filled once in the static block and only read
 * afterwards. Callers pass either the name itself or a Class whose simple name is used as the
 * name. An unknown name and a class that cannot be loaded or built both end in a RuntimeException
 * with the same localized text.
 */
package kd.tdc.caqm.bussiness.application;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    /**
     * Keys are simple class names; in every entry below, each key matches the last segment of its
     * class name, which getService(Class) depends on.
     */
    private static final Map<String, String> serviceMap = new HashMap<>(16);
    static {
        // Classes are named as strings, so a wrong package or spelling only shows up when that
        // service is first requested.
        serviceMap.put("TdcsCertification", "kd.tdc.caqm.bussiness.application.external.TdcsCertification");
        serviceMap.put("BosService", "kd.tdc.caqm.bussiness.application.external.BosService");
        serviceMap.put("HrpiService", "kd.tdc.caqm.bussiness.application.external.HrpiService");
        serviceMap.put("MessageService", "kd.tdc.caqm.bussiness.application.external.MessageService");
        serviceMap.put("HbjmJobApplicationService", "kd.tdc.caqm.bussiness.application.external.HbjmJobApplicationService");
        serviceMap.put("HrtiService", "kd.tdc.caqm.bussiness.application.external.HrtiService");
        serviceMap.put("ActvGenerateExtService", "kd.tdc.caqm.bussiness.application.external.ActvGenerateExtService");
        serviceMap.put("TalentService", "kd.tdc.caqm.bussiness.application.external.TalentService");
        serviceMap.put("CallRuleEngineService", "kd.tdc.caqm.bussiness.application.external.CallRuleEngineService");
        serviceMap.put("BosAdminorgService", "kd.tdc.caqm.bussiness.application.external.BosAdminorgService");
        serviceMap.put("HbssApplicationService", "kd.tdc.caqm.bussiness.application.external.HbssApplicationService");
        serviceMap.put("ExternalDataService", "kd.tdc.caqm.bussiness.application.external.ExternalDataService");
        serviceMap.put("WorkFlowService", "kd.tdc.caqm.bussiness.application.external.WorkFlowService");

        serviceMap.put("ActvGenerateService", "kd.tdc.caqm.bussiness.application.service.ActvGenerateService");
        serviceMap.put("ApplyApplicationService", "kd.tdc.caqm.bussiness.application.service.ApplyApplicationService");
        serviceMap.put("ExamineApplicationService", "kd.tdc.caqm.bussiness.application.service.ExamineApplicationService");
        serviceMap.put("ResoApplicationService", "kd.tdc.caqm.bussiness.application.service.ResoApplicationService");
        serviceMap.put("EmpSelfApplicationService", "kd.tdc.caqm.bussiness.application.service.EmpSelfApplicationService");
        serviceMap.put("QualApplicationService", "kd.tdc.caqm.bussiness.application.service.QualApplicationService");
        serviceMap.put("MaterialApplicationService", "kd.tdc.caqm.bussiness.application.service.MaterialApplicationService");
        serviceMap.put("ConfigApplicationService", "kd.tdc.caqm.bussiness.application.service.ConfigApplicationService");
        serviceMap.put("RecordApplicationService", "kd.tdc.caqm.bussiness.application.service.RecordApplicationService");
        serviceMap.put("CaqmFormService", "kd.tdc.caqm.bussiness.formservice.CaqmFormService");
        serviceMap.put("MetaFormDesignApplicationService", "kd.tdc.caqm.bussiness.application.external.MetaFormDesignApplicationService");
        serviceMap.put("ExamResoCommApplicationService", "kd.tdc.caqm.bussiness.application.service.ExamResoCommApplicationService");
        serviceMap.put("ScheduleApplicationService", "kd.tdc.caqm.bussiness.application.service.ScheduleApplicationService");
        serviceMap.put("ArrangeApplicationService", "kd.tdc.caqm.bussiness.application.service.ArrangeApplicationService");
        serviceMap.put("MsgMaintainApplicationService", "kd.tdc.caqm.bussiness.application.service.MsgMaintainApplicationService");
        serviceMap.put("MessConfigApplicationService", "kd.tdc.caqm.bussiness.application.service.MessConfigApplicationService");
        serviceMap.put("RankSchemeApplicationService", "kd.tdc.caqm.bussiness.application.service.RankSchemeApplicationService");
        serviceMap.put("EmpAppealApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.EmpAppealApplicationService");
        serviceMap.put("AppealCommApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.AppealCommApplicationService");
        serviceMap.put("AppealArrangeApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.AppealArrangeApplicationService");
        serviceMap.put("AppealExamApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.AppealExamApplicationService");
        serviceMap.put("AppealResoApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.AppealResoApplicationService");
        serviceMap.put("QualificationApplicationService", "kd.tdc.caqm.bussiness.application.service.QualificationApplicationService");

        // This entry points outside the caqm packages, so that class must be on the runtime
        // classpath or the lookup fails with the wrapped exception.
        serviceMap.put("CapacityApplicationService", "kd.hr.hrti.bussiness.application.CapacityApplicationService");

        serviceMap.put("AppealDealApplicationService", "kd.tdc.caqm.bussiness.application.service.appeal.AppealDealApplicationService");

        serviceMap.put("CerAppHomeApplicationService", "kd.tdc.caqm.bussiness.application.service.CerAppHomeApplicationService");
        // Form-plugin classes are reached only by name here, so this business code has no
        // compile-time reference to them.
        serviceMap.put("QualBatchNoPassFormService", "kd.tdc.caqm.formplugin.web.formservice.QualBatchNoPassFormService");
        serviceMap.put("QualBatchPassFormService", "kd.tdc.caqm.formplugin.web.formservice.QualBatchPassFormService");
        serviceMap.put("QualBatchRejectFormService", "kd.tdc.caqm.formplugin.web.formservice.QualBatchRejectFormService");
        serviceMap.put("AppealExArrBatchStartFormService", "kd.tdc.caqm.formplugin.web.formservice.AppealExArrBatchStartFormService");
        serviceMap.put("EmpApplyBatchDeleteFormService", "kd.tdc.caqm.formplugin.web.formservice.EmpApplyBatchDeleteFormService");
        serviceMap.put("ApplyBatchDeleteFormService", "kd.tdc.caqm.formplugin.web.formservice.ApplyBatchDeleteFormService");
        serviceMap.put("ApplyBatchTerFormService", "kd.tdc.caqm.formplugin.web.formservice.ApplyBatchTerFormService");
        serviceMap.put("AppealBatchDeleteFormService", "kd.tdc.caqm.formplugin.web.formservice.AppealBatchDeleteFormService");
        serviceMap.put("SchduleBatchTerFormService", "kd.tdc.caqm.formplugin.web.formservice.SchduleBatchTerFormService");
        serviceMap.put("SchduleBatchStartFormService", "kd.tdc.caqm.formplugin.web.formservice.SchduleBatchStartFormService");
        serviceMap.put("WorkBenchService", "kd.tdc.caqm.bussiness.application.external.workbench.WorkBenchService");
        serviceMap.put("ResultNoticeFormService", "kd.tdc.caqm.bussiness.formservice.ResultNoticeFormService");
        serviceMap.put("ChgResultFormService", "kd.tdc.caqm.bussiness.formservice.ChgResultFormService");

        serviceMap.put("PermissionFormService", "kd.tdc.caqm.bussiness.formservice.PermissionFormService");
        serviceMap.put("PermInfoService", "kd.tdc.caqm.bussiness.formservice.workbench.PermInfoService");
        serviceMap.put("QuaStandardFormService", "kd.tdc.caqm.bussiness.formservice.quastandard.QuaStandardFormService");
    }

    /**
     * Only the simple name counts, so any class whose simple name matches a key gets the mapped
     * class. The cast is unchecked: if the mapped class is not a T, the ClassCastException
     * surfaces at the caller's assignment, not here.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T)getService(clazz.getSimpleName());
    }

    /**
     * Each call returns a fresh object; nothing is cached, so services must not depend on being
     * shared between callers.
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // A name absent from the table, including null, fails here before any class loading is
        // tried.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "ServiceFactory_0", "tdc-caqm-business", new Object[0]), serviceName));
        }

        try {
            Class clz = Class.forName(className);
            // Class.newInstance needs an accessible no-argument constructor, and any exception
            // that constructor throws is passed on unchecked rather than wrapped.
            return clz.newInstance();
        } catch (Exception e) {
            // The message matches the unknown-name case, so the attached cause is what tells a
            // failed class load or construction apart from a missing key.
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s对应的服务实现。", "ServiceFactory_0", "tdc-caqm-business", new Object[0]), serviceName), e);
        }
    }
}
