// Stand-in for the remote service brm/IBRMRuleService: matches the policies' stored rules against the input.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Policies are brm_policy_edit records {number, scene}; their rules are brm_rule records {policy,
 * condfield ("param.path" on the input, blank: always), condvalue (text), resultkey, resultentity,
 * resultid}. A rule matches when the input value at condfield equals condvalue; its match results are
 * {resultkey: the record resultid of resultentity}.
 */
public class BRMRuleService {

    private static final HRBaseServiceHelper POLICY = new HRBaseServiceHelper("brm_policy_edit");
    private static final HRBaseServiceHelper RULE = new HRBaseServiceHelper("brm_rule");

    /**
     * Runs the policies executePolicyIds (or else those of sceneNumber) on inputParams. Gives
     * {responseCode "200", responseDesc, policyResults: [{policyId, ruleResults: [{ruleId,
     * matchResults}]}]}, or responseCode "404" when there is no policy.
     */
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Object policyIds = request.get("executePolicyIds");
        QFilter policyFilter = policyIds != null ? new QFilter("id", "in", policyIds)
                : new QFilter("scene", "=", request.get("sceneNumber"));
        DynamicObject[] policies = POLICY.query("id,number", new QFilter[]{policyFilter});
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : policies) {
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            for (DynamicObject rule : RULE.query("id,condfield,condvalue,resultkey,resultentity,resultid",
                    new QFilter[]{new QFilter("policy", "=", policy.getLong("id"))})) {
                if (matches(rule, inputs)) {
                    Map<String, Object> matchResults = new HashMap<>();
                    matchResults.put(rule.getString("resultkey"), new HRBaseServiceHelper(rule.getString("resultentity"))
                            .queryOne(rule.getLong("resultid")));
                    Map<String, Object> ruleResult = new HashMap<>();
                    ruleResult.put("ruleId", rule.getLong("id"));
                    ruleResult.put("matchResults", matchResults);
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("policyId", policy.getLong("id"));
            policyResult.put("ruleResults", ruleResults);
            policyResults.add(policyResult);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", policies.length > 0 ? "200" : "404");
        response.put("responseDesc", policies.length > 0 ? "" : "no policy for scene " + request.get("sceneNumber"));
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean matches(DynamicObject rule, Map<String, Object> inputs) {
        String field = rule.getString("condfield").trim();
        if (field.isEmpty()) {
            return true;
        }
        int dot = field.indexOf('.');
        Object input = inputs == null || dot < 0 ? null : inputs.get(field.substring(0, dot));
        if (!(input instanceof DynamicObject)) {
            return false;
        }
        try {
            return rule.getString("condvalue").trim().equals(((DynamicObject) input).getString(field.substring(dot + 1)));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
