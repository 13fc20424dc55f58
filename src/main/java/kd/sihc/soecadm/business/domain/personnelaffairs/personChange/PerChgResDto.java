package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

/**
 * @Description 人事异动处理结果Dto
 * <p>
 * One per affairs bill sent to the person-change service; errorInfo is set only on failure.
 */
public class PerChgResDto {

    /**
     * 是否成功
     */
    private boolean boolenRes;

    /**
     * 单据id
     */
    private String billId;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 失败原因
     */
    private String errorInfo;

    public boolean isBoolenRes() {
        return boolenRes;
    }

    public void setBoolenRes(boolean boolenRes) {
        this.boolenRes = boolenRes;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
