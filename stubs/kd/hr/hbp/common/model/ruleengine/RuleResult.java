// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.RuleResult: what one matched rule gives.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

/**
 * A matched rule's results by key.
 */
public class RuleResult {

    private final Map<String, Object> matchResults;

    public RuleResult(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
