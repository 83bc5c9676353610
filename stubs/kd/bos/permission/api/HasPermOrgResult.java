// Stand-in for the platform class kd.bos.permission.api.HasPermOrgResult: the orgs a user may act on.
package kd.bos.permission.api;

import java.util.List;

/**
 * Whether a user has all orgs, and the orgs granted.
 */
public class HasPermOrgResult {

    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
