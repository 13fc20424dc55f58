/*
 * Consumes a message asking for an activity bill, processing steps in order. It converts the
 * payload to a map, reads the node, instance and business bill ids plus the sla and the form key,
 * and picks a bill service by that form key. It then has the service assemble the bill and updates
 * the operate status of the registration the bill points to through appremregid. The message is
 * acked when the bill comes back empty or the update succeeds. It is denied when the update
 * throws.
 */
package kd.sihc.soecadm.business.message.consumer;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * 异动业务单生成任务责任人的的消息监听
 */
public class ActivityConsumer implements MessageConsumer {

    private static final Log LOG = LogFactory.getLog(ActivityConsumer.class);
    /**
     * 流程节点id
     */
    private static final String ACTIVITY_ID = "activityId";
    /**
     * 流程实例id
     */
    private static final String INSTANCE_ID = "instanceId";
    /**
     * 业务单据id
     */
    private static final String BIZ_BILL_ID = "bizBillId";
    /**
     * 业务formId
     */
    private static final String BIND_BIZ_KEY = "bindBizKey";

    /**
     * 任务超时日期
     */
    private static final String SLA = "sla";

    /**
     * Resolved once when the class loads and shared by all messages.
     */
    private static final ActivityBillApplicationService activityBillApplicationService = ServiceFactory.getService(ActivityBillApplicationService.class);

    /**
     * Consume message
     *
     * @param message   message
     * @param messageId message Id
     * @param reSend    if Re-send,return true,else return false
     * @param acker     an object, which can be used to ack or deny this time message consumption. Notice: If no deny or ack, this message will be
     *                  acked after timeout
     */
    @Override
    public void onMessage(Object message, String messageId, boolean reSend, MessageAcker acker) {
        LOG.info(MessageFormat.format("ActivityConsumer.onMessage---start---message:{0}", message));
        // The map must carry activityId, instanceId, bizBillId, sla and bindBizKey, read in the
        // lines below.
        Map messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // The sla value is cast straight to int, so it has to arrive as an integer entry in the
        // map.
        int sla = (int) messageObj.get(SLA);
        // String.valueOf turns an absent key into the text "null" instead of a null reference.
        String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
        LOG.info("generateActivityBill formId {}, activityId {}, instanceId {} , bizBillId {}", bindBizKey, activityId, instanceId, bizBillId);
        // The form key decides which bill service implementation assembles the bill.
        AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory.getService(bindBizKey);
        DynamicObject activityBill = service.assembleActivityBill(bizBillId, activityId, instanceId, sla);
        // An empty bill is only logged. Control still reaches the ack below, so the message is not
        // redelivered.
        if (HRObjectUtils.isEmpty(activityBill)) {
            LOG.error("generateActivityBill fail, bizBillId : {} activityId : {} ", bizBillId, activityId);
        } else {
            try {
                // Blocks this consumer thread for one second for every message that produced a
                // bill.
                Thread.sleep(1000);
                Long appRemRegId = (Long) activityBill.getLong("appremregid");
                activityBillApplicationService.updateActivityBillOperateStatus(appRemRegId);
                LOG.info("generateActivityBill updateOperateStatus success,activityBillId {}", activityBill.getLong("id"));
            } catch (Exception e) {
                // Denies and returns early, so the ack at the end is skipped. Exceptions from
                // assembling the bill lie outside this try and leave the method with neither ack
                // nor deny.
                acker.deny(messageId);
                LOG.error("generateActivityBill updateOperateStatus fail,activityBillId {}", activityBill.getLong("id"));
                return;
            }

        }
        acker.ack(messageId);

    }
}
