/*
 * Forwards workflow task actions to the remote IHRCSActivityService of the hrcs app through
 * HRMServiceHelper.invokeHRMPService, writing a log line before each call. The class keeps no
 * state besides its logger, so the methods are independent and can be called in any order. The
 * batch methods read the returned OperationResult only to log its success flag, and nothing is
 * returned to the caller.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ActivityFlowExternalService {
    private static final Log LOG = LogFactory.getLog(ActivityFlowExternalService.class) ;
    /**
     * 更新流程绑定的业务单信息
     * @param taskId 流程实例id
     * @param bizBillId 业务单id
     * @param bizBillNum 业务单number
     */
    public void consentTask(Long taskId, Long bizBillId, String bizBillNum) {
        LOG.info("request hrcs updateTaskBindBillInfo， taskId: {}， bindBizBillId: {}, bindBizNum: {}", taskId, bizBillId, bizBillNum);
        // Despite the method name, this calls the remote updateTaskBindBillInfo operation, passing
        // task id, bill id and bill number positionally in that order, and the remote return value
        // is discarded.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "updateTaskBindBillInfo", new Object[]{taskId,bizBillId, bizBillNum});
    }
    /**
     * 流程批量同意
     * @param taskIds 流程实例id集合
     */
    public void batchConsentTask(List<Long> taskIds, String msg){
        LOG.info("request hrcs batchConsentTask, taskIds: {}, msg: {}", taskIds, msg);
        // The whole id list and the message go as one argument array in a single remote call, so
        // no per-task splitting happens here.
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchConsentTask", new Object[]{taskIds, msg});
        LOG.info("response hrcs batchConsentTask result: {}", result.isSuccess());
    }

    /**
     * 流程批量终止
     * @param taskIds 流程实例id集合
     */
    public void batchTerminateTask(List<Long> taskIds, String msg){
        LOG.info("request hrcs batchTerminateTask， taskIds: {}， msg: {}", taskIds, msg);
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[]{taskIds, msg});
        LOG.info("response hrcs batchTerminateTask, result: {}", result.isSuccess());
    }

    /**
     * 批量流程拒绝
     * @param taskIds 流程实例id集合
     * @param msg 处理意见
     */
    public void batchRejectTask(List<Long> taskIds, String msg){
        LOG.info("request hrcs batchRejectTask, taskIds: {}, msg: {}", taskIds, msg);
        // Taken just before the remote call so the logged cost covers only the rejection request,
        // in milliseconds.
        long startTime = System.currentTimeMillis();
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchRejectTask", new Object[]{taskIds, msg});
        LOG.info("response batchRejectTask result: {},costTime============:{}", result.isSuccess(),System.currentTimeMillis()-startTime);
    }
}
