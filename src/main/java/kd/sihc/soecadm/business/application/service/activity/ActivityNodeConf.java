/*
 * Mutable holder for four flags of an activity node, all set by the constructor and changeable
 * through setters. The fields are package-private, so classes in this package can also read and
 * write them directly.
 */
package kd.sihc.soecadm.business.application.service.activity;

public class ActivityNodeConf {
    boolean wfExist;
    boolean wfRunNode;
    boolean exist;
    boolean must;
    /**
     * The argument order is wfExist, wfRunNode, exist, must, which differs from the order of the
     * accessors, so positional calls must follow this signature.
     */
    public ActivityNodeConf(boolean wfExist, boolean wfRunNode, boolean exist, boolean must) {
        this.wfExist = wfExist;
        this.wfRunNode = wfRunNode;
        this.exist = exist;
        this.must = must;
    }
    public boolean isWfExist() {
        return wfExist;
    }
    public void setWfExist(boolean wfExist) {
        this.wfExist = wfExist;
    }
    public boolean isExist() {
        return exist;
    }
    public void setExist(boolean exist) {
        this.exist = exist;
    }
    public boolean isMust() {
        return must;
    }
    public void setMust(boolean must) {
        this.must = must;
    }
    public boolean isWfRunNode() {
        return wfRunNode;
    }
    public void setWfRunNode(boolean wfRunNode) {
        this.wfRunNode = wfRunNode;
    }
}
