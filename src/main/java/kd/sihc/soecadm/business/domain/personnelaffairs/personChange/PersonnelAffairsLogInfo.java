/*
 * Carries one personnel-affairs log entry before it becomes a stored row: the affairs bill id and
 * number, the person, the action name, operation type and status, free-form affairs info, and
 * three related bill ids. It has only getters and setters; PersonnelAffairsLogService fills one
 * from a bill with setPerAffLogInfoByBill and copies each field onto a row of the log entity.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

public class PersonnelAffairsLogInfo {

    private Long appRemBillId;        //申请记录单

    private Long appBillId;        //选择申请记录单

    private Long remBillId;        //选择档案任免记录单

    private Long affBillId;		//人员事务单据ID

    private String affBillNo;	//人员事务单据编号

    private Long personId;		//人员id

    private String affAction;	//人员事务操作

    /**
     * Holds the text of a PersonChangeOperateTypeEnum value, e.g. "1020" for effect, when built by
     * setPerAffLogInfoByBill.
     */
    private String operateType;	//人员事务操作类型

    private String affStatus;	//人员事务单据状态

    /**
     * Written to the row field affairsinfo_tag, not to a field of the same name.
     */
    private String affairsinfo;	//人员事务信息

    public Long getAffBillId() {
        return affBillId;
    }

    public void setAffBillId(Long affBillId) {
        this.affBillId = affBillId;
    }

    public String getAffBillNo() {
        return affBillNo;
    }

    public void setAffBillNo(String affBillNo) {
        this.affBillNo = affBillNo;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getAffAction() {
        return affAction;
    }

    public void setAffAction(String affAction) {
        this.affAction = affAction;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getAffStatus() {
        return affStatus;
    }

    public void setAffStatus(String affStatus) {
        this.affStatus = affStatus;
    }

    public Long getAppRemBillId() {
        return appRemBillId;
    }

    public void setAppRemBillId(Long appRemBillId) {
        this.appRemBillId = appRemBillId;
    }

    public Long getAppBillId() {
        return appBillId;
    }

    public void setAppBillId(Long appBillId) {
        this.appBillId = appBillId;
    }

    public Long getRemBillId() {
        return remBillId;
    }

    public void setRemBillId(Long remBillId) {
        this.remBillId = remBillId;
    }

    public String getAffairsinfo() {
        return affairsinfo;
    }

    public void setAffairsinfo(String affairsinfo) {
        this.affairsinfo = affairsinfo;
    }
}
