/*
 * Asks the brm rule engine which configuration applies to a certificate application or an
 * appeal-handling bill. A public match method builds a request with constructParams, sends it
 * through callRuleEngine and reads one key from the match results: cermess for applications and
 * cerappealmess for appeals. The bill goes to the engine as an input parameter named cerapply or
 * appealdeal. The strategy number is resolved to a policy id in brm_policy_edit so that only that
 * policy runs. Failures are logged and end in an empty result rather than a thrown exception.
 */
package kd.tdc.caqm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;

/**
 * 调规则引擎获取证书信息配置
 *
 */
public class CallRuleEngineService {
    private static final Log logger = LogFactory.getLog(CallRuleEngineService.class);
    /**
     * Response code the engine reports on success; with any other code no match results are read.
     */
    private static final String SUCCESS = "200";
    private static final String PARAMTYPE = "cerapply";
    private static final String PARAMTYPE_APPEAL = "appealdeal";

    private static final HRBaseServiceHelper ruleEngineHelper = new HRBaseServiceHelper(
            "brm_policy_edit");

    /**
     * 对外提供获取证书信息配置
     */
    public DynamicObject matchCerMessConfig(String handlerRuleNum, String strategyNum,
                                            DynamicObject applyInfo) {
        Map<String, Object> constructParams = constructParams(handlerRuleNum, strategyNum, applyInfo, PARAMTYPE);
        Map<String, Object> matchResults = callRuleEngine(constructParams);
        // An empty map means the call failed or nothing matched; if the map lacks the cermess key,
        // get returns null and so does this method.
        if (!matchResults.isEmpty()) {
            return (DynamicObject) matchResults.get("cermess");
        } else {
            logger.error(MessageFormat.format(
                    "CallRuleEngineService.matchCerMessConfig(): get apply code form rule engine is null, "
                            + "cerapply billno is {0}",
                    applyInfo.getString("billno")));
            // When the engine gives nothing back, callers receive a new empty object rather than
            // null.
            return new DynamicObject();
        }
    }


    /**
     * 对外提供获取申诉信息配置
     */
    public DynamicObject matchAppealMessConfig(String handlerRuleNum, String strategyNum,
                                               DynamicObject appealDealInfo) {
        Map<String, Object> constructParams = constructParams(handlerRuleNum, strategyNum, appealDealInfo, PARAMTYPE_APPEAL);
        Map<String, Object> matchResults = callRuleEngine(constructParams);
        // Same flow as matchCerMessConfig, reading the cerappealmess key instead.
        if (!matchResults.isEmpty()) {
            return (DynamicObject) matchResults.get("cerappealmess");
        } else {
            logger.error(MessageFormat.format(
                    "CallRuleEngineService.matchCerMessConfig(): get apply code form rule engine is null, "
                            + "cerapply billno is {0}",
                    appealDealInfo.getString("billno")));
            return new DynamicObject();
        }
    }

    /**
     * 根据规则参数调用规则引擎服务
     */
    private Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        logger.info("plan requestMap == "+ SerializationUtils.toJsonString(requestMap));
        Map<String, Object> matchResults = new HashMap<>(16);
        try {
            Map<String, Object> responseMap =
                    (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                            "IBRMRuleService",
                            "callRuleEngine", new Object[]{requestMap});

            logger.info("plan responseMap == "+SerializationUtils.toJsonString(responseMap));
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            // The reply is converted to a SceneResult first; on a non-success code the engine's
            // responseDesc is logged and the empty map is returned.
            if (!SUCCESS.equals(sceneResult.getResponseCode())) {
                logger.error((String) responseMap.get("responseDesc"));
                return matchResults;
            }
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            // Only the first rule result of the first policy is read, so any further policies or
            // rules are ignored.
            matchResults = ((RuleResult) policyResults.get(0).getRuleResults().get(0)).getMatchResults();
        } catch (Exception e) {
            logger.info("call engine errror" + e.getMessage());
        }
        return matchResults;
    }

    /**
     * 构造调用接口请求信息
     */
    private Map<String, Object> constructParams(String handlerRuleNum, String strategyNum, DynamicObject billDy, String paramType) {
        Map<String, Object> requestMap = new HashMap<>(16);
        try {
            requestMap.put("bizApp", "caqm");//业务应用请填写英文缩写
            requestMap.put("sceneNumber",
                    handlerRuleNum);//请填写规则引擎对应的需要执行的场景编码

            // The business unit is the number of the bill's org reference.
            requestMap.put("buNumber", billDy.getString("org.number"));

            DynamicObject dy = ruleEngineHelper
                    .queryOriginalOne("id",
                            new QFilter[]{new QFilter("number", "=", strategyNum)});
            // When no policy has the given strategy number, executePolicyIds is left out of the
            // request.
            if (!Objects.isNull(dy)) {
                requestMap.put("executePolicyIds",
                        Lists.newArrayList(dy.getLong("id")));
            }
            // 生成inputParams
            Map<String, Object> paramMap = new HashMap<>(16);
            // The bill is stored under the parameter type key, e.g. {cerapply: bill} for
            // applications or {appealdeal: bill} for appeals.
            paramMap.put(paramType, billDy);

            requestMap.put("inputParams", paramMap);
            return requestMap;
        } catch (Exception e) {
            logger.info("constructParams exception: " + e.getMessage());
            return requestMap;
        }
    }
}
