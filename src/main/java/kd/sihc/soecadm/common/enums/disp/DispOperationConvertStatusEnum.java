package kd.sihc.soecadm.common.enums.disp;

/**
 * 发文操作对应的单据状态
 * <p>
 * Each operation gives the OA status (oabillstatus) and the dispatch status (dispbillstatus) it
 * leaves on the dispatch batch. "D" is read back as "synced" (the OA callback refuses a second
 * sync) and as a completed dispatch.
 */
public enum DispOperationConvertStatusEnum {

    /**
     * OA发文完成
     */
    COMPLETEDISPOA("D", "D");

    private final String billStatus;

    private final String dispBillStatus;

    DispOperationConvertStatusEnum(String billStatus, String dispBillStatus) {
        this.billStatus = billStatus;
        this.dispBillStatus = dispBillStatus;
    }

    /**
     * OA单据状态
     */
    public String getBillStatus() {
        return billStatus;
    }

    /**
     * 发文单据状态
     */
    public String getDispBillStatus() {
        return dispBillStatus;
    }
}
