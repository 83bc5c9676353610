// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.PolicyResult: the matched rules of one policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

/**
 * A policy run and the rules of it that matched.
 */
public class PolicyResult {

    private final Long policyId;
    private final List<RuleResult> ruleResults;

    public PolicyResult(Long policyId, List<RuleResult> ruleResults) {
        this.policyId = policyId;
        this.ruleResults = ruleResults;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }
}
