// Stand-in for the platform class kd.hr.hbp.common.model.AuthorizedOrgResult: the admin orgs a user may see.
package kd.hr.hbp.common.model;

import java.util.List;

/**
 * Whether a user has every org, and the orgs granted.
 */
public class AuthorizedOrgResult {

    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
