/*
 * Gathers what a timeline check needs about one appointment or removal: the form and row it came
 * from, the appointment, registration, person and employee ids, its type, the organisation and
 * post it targets, the entered and compared dates, and Boolean flags that steer the check. The
 * class does no work of its own; every accessor reads or writes one field directly.
 */
package kd.sihc.soecadm.common.dto.datecompare;

import java.io.Serializable;
import java.util.Date;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * 时间线校验入参DTO
 * <p>
 * One appointment or removal to be checked against the person's service records. A plain bean
 * with a public no-argument constructor and a getter and setter per property, so fastjson writes
 * and reads it. The flags are Boolean wrappers read through {@code getX()}; the validate
 * strategies unbox the ones they reach, so those must be set.
 */
public class DateValidateDTO implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay compatible across recompiles as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 校验数据所在表单（soecadm_appremcoll、soecadm_completedisp）
     */
    private String formId;

    /**
     * 校验数据id，结果按它回写
     */
    private Long entityId;

    /**
     * 任免单id
     */
    private Long appRemId;

    /**
     * 任免登记单id
     */
    private Long appRemRegId;

    /**
     * 任免人员id
     */
    private Long appRemPerId;

    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * 任免类型
     */
    private AppRemTypeEnum appRemType;

    /**
     * 公司id
     */
    private Long companyId;

    /**
     * 行政组织id
     */
    private Long adminOrgId;

    /**
     * 任职模式（"0"标准岗位、"1"岗位、"2"职位）
     */
    private String postPattern;

    /**
     * 标准岗位id
     */
    private Long stdPositionId;

    /**
     * 职位id
     */
    private Long jobId;

    /**
     * 岗位id
     */
    private Long positionId;

    /**
     * 录入的生效日期
     */
    private Date inputDate;

    /**
     * 比较日期（同人员主免职的录入日期）
     */
    private Date compareDate;

    /**
     * 同人员主任职的录入日期（写入非主任职）
     */
    private Date mainAppInpDate;

    /**
     * 是否同一人员权限（非跨组织人员）
     */
    private Boolean samePerAuth;

    /**
     * 是否主任职
     */
    private Boolean mainApp;

    /**
     * 是否全职
     */
    private Boolean fullTimeApp;

    /**
     * 是否需要校验；false 时走二次表单处理
     */
    private Boolean validate;

    /**
     * 是否引入了同人员的主免职（默认否，只在找到时置为是）
     */
    private Boolean tgtInp = Boolean.FALSE;

    /**
     * 任免登记类型是否为任免（appremtype "0"）
     */
    private Boolean appRem;

    /**
     * 是否补录分录
     */
    private Boolean addRecord;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Boxed Long: compare it with equals, since == on two separately boxed ids such as 1610 may be
     * false outside the cached range -128 to 127.
     */
    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getAppRemId() {
        return appRemId;
    }

    public void setAppRemId(Long appRemId) {
        this.appRemId = appRemId;
    }

    public Long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(Long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public Long getAppRemPerId() {
        return appRemPerId;
    }

    public void setAppRemPerId(Long appRemPerId) {
        this.appRemPerId = appRemPerId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Holds the enum constant rather than a stored code; null when unset.
     */
    public AppRemTypeEnum getAppRemType() {
        return appRemType;
    }

    public void setAppRemType(AppRemTypeEnum appRemType) {
        this.appRemType = appRemType;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    /**
     * A code string; calling equals on a null pattern throws, while "0".equals(pattern) simply
     * returns false.
     */
    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    public Long getStdPositionId() {
        return stdPositionId;
    }

    public void setStdPositionId(Long stdPositionId) {
        this.stdPositionId = stdPositionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    /**
     * Returns the stored Date itself; setTime on the result changes the date this DTO carries.
     */
    public Date getInputDate() {
        return inputDate;
    }

    public void setInputDate(Date inputDate) {
        this.inputDate = inputDate;
    }

    /**
     * Can stay null when no comparison date was given; before, after or compareTo called on it
     * then throw NullPointerException.
     */
    public Date getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public Date getMainAppInpDate() {
        return mainAppInpDate;
    }

    public void setMainAppInpDate(Date mainAppInpDate) {
        this.mainAppInpDate = mainAppInpDate;
    }

    public Boolean getSamePerAuth() {
        return samePerAuth;
    }

    public void setSamePerAuth(Boolean samePerAuth) {
        this.samePerAuth = samePerAuth;
    }

    /**
     * Null until set; code such as if (dto.getMainApp()) unboxes it and throws
     * NullPointerException when no caller set the flag.
     */
    public Boolean getMainApp() {
        return mainApp;
    }

    public void setMainApp(Boolean mainApp) {
        this.mainApp = mainApp;
    }

    public Boolean getFullTimeApp() {
        return fullTimeApp;
    }

    public void setFullTimeApp(Boolean fullTimeApp) {
        this.fullTimeApp = fullTimeApp;
    }

    /**
     * Like the other flags except tgtInp, returns null when never set, so
     * Boolean.TRUE.equals(getValidate()) treats unset as false while plain unboxing throws.
     */
    public Boolean getValidate() {
        return validate;
    }

    public void setValidate(Boolean validate) {
        this.validate = validate;
    }

    /**
     * The only flag with a default: it reads FALSE on a fresh instance, so unboxing it never
     * throws unless setTgtInp(null) has been called.
     */
    public Boolean getTgtInp() {
        return tgtInp;
    }

    public void setTgtInp(Boolean tgtInp) {
        this.tgtInp = tgtInp;
    }

    public Boolean getAppRem() {
        return appRem;
    }

    public void setAppRem(Boolean appRem) {
        this.appRem = appRem;
    }

    /**
     * Null when unset, like the flags above; a caller that needs a false default has to supply it
     * itself.
     */
    public Boolean getAddRecord() {
        return addRecord;
    }

    public void setAddRecord(Boolean addRecord) {
        this.addRecord = addRecord;
    }
}
