// Stand-in for the HR permission result of authorized admin orgs.
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of the result; the org id list starts empty rather than null.
 */
public class AuthorizedOrgResult implements Serializable {

    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() { return hasAllOrgPerm; }
    public void setHasAllOrgPerm(boolean hasAllOrgPerm) { this.hasAllOrgPerm = hasAllOrgPerm; }
    public List<Long> getHasPermOrgs() { return hasPermOrgs; }
    public void setHasPermOrgs(List<Long> hasPermOrgs) { this.hasPermOrgs = hasPermOrgs; }
}
