/*
 * Snapshot of one post a person takes or leaves: company, organisation, job and position ids, post
 * pattern, level and grade, main-post flag, effective date, person type and appointment type. The
 * id fields are primitive longs, so an unset id reads as 0, while isMainPost is a Boolean that can
 * also be null. AppRemInfo extends it, and AppRemCollFinishBO keeps four instances, comparing the
 * effective dates of its appointment and removal parts.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 任免任职信息
 */
public class PositionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 公司
     */
    private long company;

    /**
     * 行政组织
     */
    private long adminOrg;

    /**
     * 职务
     */
    private long job;

    /**
     * 岗位
     */
    private long position;

    /**
     * 标准岗位
     */
    private long stdPosition;

    /**
     * 任职模式
     */
    private String postPattern;
    /**
     * 职务层次
     */
    private long jobLevel;
    /**
     * 职务级别
     */
    private long jobGrade;
    /**
     * 主任职
     */
    private Boolean isMainPost;
    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 人员身份
     */
    private long posType;
    /**
     * 任职类型
     */
    private long appointType;

    public long getPosType() {
        return posType;
    }

    public void setPosType(long posType) {
        this.posType = posType;
    }

    public long getAppointType() {
        return appointType;
    }

    public void setAppointType(long appointType) {
        this.appointType = appointType;
    }

    @Override
    public String toString() {
        // Leaves out posType and appointType, so two snapshots that print the same can still
        // differ in those ids.
        return "PositionInfo{" +
                "company=" + company +
                ", adminOrg=" + adminOrg +
                ", job=" + job +
                ", position=" + position +
                ", stdPosition=" + stdPosition +
                ", postPattern='" + postPattern + '\'' +
                ", jobLevel=" + jobLevel +
                ", jobGrade=" + jobGrade +
                ", isMainPost=" + isMainPost +
                ", effectDate=" + effectDate +
                '}';
    }

    /**
     * Accessor pair for the isMainPost field; it returns the boxed value, so a caller that unboxes
     * it gets NullPointerException when it was never set.
     */
    public Boolean getMainPost() {
        return isMainPost;
    }

    public void setMainPost(Boolean mainPost) {
        isMainPost = mainPost;
    }

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public long getJob() {
        return job;
    }

    public void setJob(long job) {
        this.job = job;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getStdPosition() {
        return stdPosition;
    }

    public void setStdPosition(long stdPosition) {
        this.stdPosition = stdPosition;
    }

    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    /**
     * The date AppRemCollFinishBO compares between appointment and removal; null here makes both
     * of its date checks return false.
     */
    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(long jobGrade) {
        this.jobGrade = jobGrade;
    }
}
