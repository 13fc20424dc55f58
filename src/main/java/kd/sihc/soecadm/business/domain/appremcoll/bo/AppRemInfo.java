/*
 * Extends the post snapshot with the registration id, the appointment/removal id, a batch number,
 * two status strings and an archive-personnel flag, so one object carries both where a person goes
 * and which record put them there. AppRemCollFinishBO holds two of these, one for appointment and
 * one for removal.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

public class AppRemInfo extends PositionInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 任免登记id
     */
    private long appRemRegId;

    /**
     * 任免id
     */
    private long appRemId;

    /**
     * 任免批次号
     */
    private String dispBatchNumber;

    /**
     * 任免状态
     */
    private String appRemStatus;

    /**
     * 任免数据状态
     */
    private String appRemValidStatus;

    /**
     * 档案人员
     */
    private String isArcPersonnel = "0";

    public long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public long getAppRemId() {
        return appRemId;
    }

    public void setAppRemId(long appRemId) {
        this.appRemId = appRemId;
    }

    public String getDispBatchNumber() {
        return dispBatchNumber;
    }

    public void setDispBatchNumber(String dispBatchNumber) {
        this.dispBatchNumber = dispBatchNumber;
    }

    public String getAppRemStatus() {
        return appRemStatus;
    }

    public void setAppRemStatus(String appRemStatus) {
        this.appRemStatus = appRemStatus;
    }

    public String getAppRemValidStatus() {
        return appRemValidStatus;
    }

    public void setAppRemValidStatus(String appRemValidStatus) {
        this.appRemValidStatus = appRemValidStatus;
    }

    /**
     * Returns "0" unless the setter or the five-argument constructor changed it;
     * AppRemCollFinishBO counts only "1" as archive personnel.
     */
    public String getIsArcPersonnel() {
        return isArcPersonnel;
    }

    public void setIsArcPersonnel(String isArcPersonnel) {
        this.isArcPersonnel = isArcPersonnel;
    }

    public AppRemInfo() {
    }

    /**
     * Sets only the id, status and flag fields; the batch number stays null and every inherited
     * post field stays 0 or null until its setter is called.
     */
    public AppRemInfo(long appRemRegId, long appRemId, String appRemStatus, String appRemValidStatus, String isArcPersonnel) {
        this.appRemRegId = appRemRegId;
        this.appRemId = appRemId;
        this.appRemStatus = appRemStatus;
        this.appRemValidStatus = appRemValidStatus;
        this.isArcPersonnel = isArcPersonnel;
    }
}
