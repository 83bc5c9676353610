// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.RuleResult: what one matched rule gives.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

/**
 * A matched rule and its results by key.
 */
public class RuleResult {

    private final Long ruleId;
    private final Map<String, Object> matchResults;

    public RuleResult(Long ruleId, Map<String, Object> matchResults) {
        this.ruleId = ruleId;
        this.matchResults = matchResults;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
