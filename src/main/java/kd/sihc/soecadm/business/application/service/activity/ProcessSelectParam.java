/*
 * Serializable carrier for one activity's selection state: numeric exampleId and activityId, plus
 * a name and several flags held as strings. With only the default constructor, each field starts
 * at 0 or null until its setter is called, and nothing checks the values, so the string flags hold
 * whatever callers set.
 */
package kd.sihc.soecadm.business.application.service.activity;

import java.io.Serializable;

public class ProcessSelectParam implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1989548479805867458L;
    private long exampleId;
    private long activityId;
    private String activityName;
    /**
     * The yes/no style fields are Strings rather than booleans, so null stays distinct from any
     * set value and comparisons must use string equality.
     */
    private String isMustNode;
    private String activityStatus;
    private String isExampleExist;
    private String isInNodeAfter;
    private String isProcessNode;
    private String delStatus;

    public long getExampleId() {
        return exampleId;
    }

    public void setExampleId(long exampleId) {
        this.exampleId = exampleId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getIsMustNode() {
        return isMustNode;
    }

    public void setIsMustNode(String isMustNode) {
        this.isMustNode = isMustNode;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }

    public String getIsExampleExist() {
        return isExampleExist;
    }

    public void setIsExampleExist(String isExampleExist) {
        this.isExampleExist = isExampleExist;
    }

    public String getIsInNodeAfter() {
        return isInNodeAfter;
    }

    public void setIsInNodeAfter(String isInNodeAfter) {
        this.isInNodeAfter = isInNodeAfter;
    }

    public String getIsProcessNode() {
        return isProcessNode;
    }

    public void setIsProcessNode(String isProcessNode) {
        this.isProcessNode = isProcessNode;
    }

    public String getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(String delStatus) {
        this.delStatus = delStatus;
    }

}
