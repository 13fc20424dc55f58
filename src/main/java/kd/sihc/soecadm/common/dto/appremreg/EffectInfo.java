package kd.sihc.soecadm.common.dto.appremreg;

import java.io.Serializable;
import java.util.Date;

/**
 * 任免生效信息
 * <p>
 * Given per appointment/removal (appRemId) with its effect date, dispatch batch number and,
 * for a main post, the new position. The registration, entry, type and employee are filled in
 * from the stored appointment while the effect date is written.
 */
public class EffectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 任免单id
     */
    private Long appRemId;

    /**
     * 任免登记单id
     */
    private Long appRemRegId;

    /**
     * 任免登记单分录id
     */
    private Long entId;

    /**
     * 任免类型（appremtype）
     */
    private String appRemType;

    /**
     * 员工id
     */
    private Long employee;

    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 发文批次号
     */
    private String disBatchNumber;

    /**
     * 新任职信息
     */
    private PositionInfo positionInfo;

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

    public Long getEntId() {
        return entId;
    }

    public void setEntId(Long entId) {
        this.entId = entId;
    }

    public String getAppRemType() {
        return appRemType;
    }

    public void setAppRemType(String appRemType) {
        this.appRemType = appRemType;
    }

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public String getDisBatchNumber() {
        return disBatchNumber;
    }

    public void setDisBatchNumber(String disBatchNumber) {
        this.disBatchNumber = disBatchNumber;
    }

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }
}
