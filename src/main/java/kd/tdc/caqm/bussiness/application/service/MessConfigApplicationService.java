/*
 * Finds the message configuration that applies to a certification application or to an
 * appeal-handling record. Each method asks the rule engine for a match against its own
 * configuration entity. It then loads the matched configuration's id, number, PC content and
 * custom PC picture fields through the domain service.
 */
package kd.tdc.caqm.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.caqm.bussiness.application.ServiceFactory;
import kd.tdc.caqm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.caqm.bussiness.domain.DomainServiceFactory;
import kd.tdc.caqm.bussiness.domain.database.service.MessConfigDomainService;

public class MessConfigApplicationService {

    private static final Log logger = LogFactory.getLog(MessConfigApplicationService.class);

    private static final MessConfigDomainService CONFIG_SERVICE = DomainServiceFactory.getService(MessConfigDomainService.class);
    private static final CallRuleEngineService ruleEngineService = ServiceFactory.getService(CallRuleEngineService.class);

    /**
     * 获取认证消息配置
     */
    public DynamicObject queryMessConfigInfo(DynamicObject applyInfo) {
        // The rule-engine match runs outside the try block, so its exceptions reach the caller.
        // Only failures while reading the id or querying the config are logged and turned into null.
        DynamicObject matchPlanCol = ruleEngineService.matchCerMessConfig("caqm_messconfig", "caqm_messconfig", applyInfo);
        try {
            // An empty match means no rule applied, and the caller gets null, the same result as
            // when the lookup fails.
            if (HRObjectUtils.isEmpty(matchPlanCol)) {
                return null;
            }
            long messConfig = matchPlanCol.getLong("id");
            return CONFIG_SERVICE.query("id,number,pccontent_tag,selectcustompicpc", messConfig);

        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }
    

    /**
     * 获取申诉消息配置
     */
    public DynamicObject queryAppealMessConfigInfo(DynamicObject appealDealInfo) {
        // Same flow as queryMessConfigInfo, but the match is made against the appeal configuration
        // entity; this rule-engine call also sits outside the try, so only the lookup step is
        // caught and logged.
        DynamicObject matchPlanCol = ruleEngineService.matchAppealMessConfig("caqm_appealmessconfig", "caqm_appealmessconfig", appealDealInfo);
        try {
            if (HRObjectUtils.isEmpty(matchPlanCol)) {
                return null;
            }
            long messConfig = matchPlanCol.getLong("id");
            return CONFIG_SERVICE.query("id,number,pccontent_tag,selectcustompicpc", messConfig);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }


}
