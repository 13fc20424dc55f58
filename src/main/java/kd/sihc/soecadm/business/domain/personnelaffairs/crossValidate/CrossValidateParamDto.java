/*
 * Plain mutable holder for one person's change data, with no validation.
 * CrossValidateUtils.getCheckParam reads only personId, personName, employeeId, managingScopeId,
 * depEmpId, billType and billNo from it, so the remaining fields travel with the object but never
 * reach the request map built there.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

/**
 * @Description 信息栏变动-业务联合校验检查入参Dto
 *
 */
public class CrossValidateParamDto {

    /**
     * 动作code
     */
    private String actionId;

    /**
     * 变动生效日期
     */
    private Long effectTime;

    /**
     * 人员id
     */
    private String personId;

    /**
     * 人员名称
     */
    private String personName;

    /**
     * 任职经历-员工id
     */
    private String employeeId;

    /**
     * 任职经历-任命类型-管理范畴标识(多个用'|'隔开)
     */
    private String managingScopeId;

    /**
     * 任职经历-任命类型-职务分段对象(多个用'|'隔开)
     */
    private String depEmpId;

    /**
     * Primitive long, so an unset bill id reads as 0 rather than null, unlike the boxed id fields
     * below.
     */
    private long billId;

    /**
     * Boxed like the following id fields, so each stays null until its setter runs.
     */
    private Long positionId;

    private Long stdpositionId;//标准岗位

    private Long jobId;

    /**
     * jobBoId, positionBoId and stdpositionBoId are held beside jobId, positionId and
     * stdpositionId as separate values; nothing here keeps each pair in step.
     */
    private Long jobBoId;

    private Long positionBoId;

    private Long stdpositionBoId;

    /**
     * Held as a String, while the position builder's postype method takes a Long.
     */
    private String posType;

    /**
     * 单据编号
     */
    private String billNo;
    /**
     * 单据类型
     */
    private String billType;

    /**
     * Not read by getCheckParam, which always sends the fixed action id 101440.
     */
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * Not used for the request either: getCheckParamList and getCheckParam stamp the current
     * system time instead.
     */
    public Long getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Long effectTime) {
        this.effectTime = effectTime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }


    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Several scope ids travel as one '|'-joined string and are passed into the request map
     * unsplit.
     */
    public String getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(String managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public String getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(String depEmpId) {
        this.depEmpId = depEmpId;
    }

    /**
     * Returns 0 when the bill id was never set.
     */
    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getStdpositionId() {
        return stdpositionId;
    }

    public void setStdpositionId(Long stdpositionId) {
        this.stdpositionId = stdpositionId;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobBoId() {
        return jobBoId;
    }

    public void setJobBoId(Long jobBoId) {
        this.jobBoId = jobBoId;
    }

    public Long getPositionBoId() {
        return positionBoId;
    }

    public void setPositionBoId(Long positionBoId) {
        this.positionBoId = positionBoId;
    }

    public Long getStdpositionBoId() {
        return stdpositionBoId;
    }

    public void setStdpositionBoId(Long stdpositionBoId) {
        this.stdpositionBoId = stdpositionBoId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
