// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils: reads a rule engine response map.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the response map of brm IBRMRuleService.callRuleEngine into a SceneResult.
 */
public class RuleEngineResponseUtils {

    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        List<PolicyResult> policyResults = new ArrayList<>();
        List<Map<String, Object>> policies = (List<Map<String, Object>>) response.get("policyResults");
        if (policies != null) {
            for (Map<String, Object> policy : policies) {
                List<RuleResult> ruleResults = new ArrayList<>();
                for (Map<String, Object> rule : (List<Map<String, Object>>) policy.get("ruleResults")) {
                    ruleResults.add(new RuleResult((Map<String, Object>) rule.get("matchResults")));
                }
                policyResults.add(new PolicyResult(ruleResults));
            }
        }
        return new SceneResult((String) response.get("responseCode"), policyResults);
    }
}
