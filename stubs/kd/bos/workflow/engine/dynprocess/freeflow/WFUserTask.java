// Stand-in for the workflow engine's user task node: carries the bill setting of the task.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFUserTask extends WFFlowNode {

    private WFBillSetting billSetting;

    public WFBillSetting getBillSetting() { return billSetting; }
    public void setBillSetting(WFBillSetting billSetting) { this.billSetting = billSetting; }
}
