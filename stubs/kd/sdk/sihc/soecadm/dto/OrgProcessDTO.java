// Stand-in for the SDK's organisation-process record: one org-process line of an employee, tied to a bill.
package kd.sdk.sihc.soecadm.dto;

import java.io.Serializable;
import java.util.Date;

public class OrgProcessDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processingDetail;
    private Date processingDate;
    private Date enddate;
    private String processingType;
    private String processingResult;
    private String handleOpi;
    private Integer impactPeriod;
    private String billKey;
    private Long billId;
    private Long employeeId;

    public String getProcessingDetail() {
        return processingDetail;
    }

    public void setProcessingDetail(String processingDetail) {
        this.processingDetail = processingDetail;
    }

    public Date getProcessingDate() {
        return processingDate;
    }

    public void setProcessingDate(Date processingDate) {
        this.processingDate = processingDate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getProcessingType() {
        return processingType;
    }

    public void setProcessingType(String processingType) {
        this.processingType = processingType;
    }

    public String getProcessingResult() {
        return processingResult;
    }

    public void setProcessingResult(String processingResult) {
        this.processingResult = processingResult;
    }

    public String getHandleOpi() {
        return handleOpi;
    }

    public void setHandleOpi(String handleOpi) {
        this.handleOpi = handleOpi;
    }

    public Integer getImpactPeriod() {
        return impactPeriod;
    }

    public void setImpactPeriod(Integer impactPeriod) {
        this.impactPeriod = impactPeriod;
    }

    public String getBillKey() {
        return billKey;
    }

    public void setBillKey(String billKey) {
        this.billKey = billKey;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }
}
