// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.SceneResult: a rule engine response.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

/**
 * The outcome of running a scene: response code ("200" is OK) and the policy results.
 */
public class SceneResult {

    private final String responseCode;
    private final String responseDesc;
    private final List<PolicyResult> policyResults;

    public SceneResult(String responseCode, String responseDesc, List<PolicyResult> policyResults) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
        this.policyResults = policyResults;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
