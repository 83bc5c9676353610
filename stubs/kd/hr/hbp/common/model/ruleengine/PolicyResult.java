// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.PolicyResult: the matched rules of one policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

/**
 * The rules of a policy run that matched.
 */
public class PolicyResult {

    private final List<RuleResult> ruleResults;

    public PolicyResult(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }
}
