/*
 * Holds the new posting a transfer or sign-off brings: the registration it belongs to, company,
 * administrative organisation, post pattern with position, standard position and job ids, the
 * actual transfer date, job grade, job level and cadre category. EffectInfo keeps one in its
 * positionInfo field. The class only stores values and checks no field against another, so a
 * pattern and an unrelated id can be set together without complaint.
 */
package kd.sihc.soecadm.common.dto.appremreg;

import java.io.Serializable;
import java.util.Date;

/**
 * 任职信息（调动/签报带来的新任职）
 * <p>
 * Ids are boxed: null means "not given", and callers substitute 0 where they need a value.
 */
public class PositionInfo implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable after recompiling; a field change that Java
     * serialization cannot absorb needs a new value here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任免登记单id
     */
    private Long appRemRegId;

    /**
     * 公司
     */
    private Long company;

    /**
     * 行政组织
     */
    private Long org;

    /**
     * 任职模式
     */
    private String postPattern;

    /**
     * 岗位
     */
    private Long position;

    /**
     * 标准岗位
     */
    private Long stPosition;

    /**
     * 职位
     */
    private Long job;

    /**
     * 实际调动日期
     */
    private Date actTranDate;

    /**
     * 职级
     */
    private Long jobGrade;

    /**
     * 职等
     */
    private Long jobLevel;

    /**
     * 干部类别
     */
    private Long cadreCategory;

    public Long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(Long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    /**
     * Null when not given; assigning the result to a long unboxes it and throws
     * NullPointerException on null.
     */
    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getStPosition() {
        return stPosition;
    }

    public void setStPosition(Long stPosition) {
        this.stPosition = stPosition;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the caller also changes
     * this bean.
     */
    public Date getActTranDate() {
        return actTranDate;
    }

    public void setActTranDate(Date actTranDate) {
        this.actTranDate = actTranDate;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(Long jobGrade) {
        this.jobGrade = jobGrade;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public Long getCadreCategory() {
        return cadreCategory;
    }

    public void setCadreCategory(Long cadreCategory) {
        this.cadreCategory = cadreCategory;
    }
}
