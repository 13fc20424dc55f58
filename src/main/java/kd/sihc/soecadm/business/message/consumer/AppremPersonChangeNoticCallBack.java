/*
 * Applies the result of a personnel-change notice to its bill. The payload is deserialized into a
 * map, and the lowercase billid key is parsed as a long. The handler then reads the operation, the
 * optional errMsg and the success flag, and passes them to the notice failure or success handler.
 * Exceptions inside the try are logged with the bill id, and the finally block acks the message. A
 * failure while parsing the payload or the bill id happens before the try, so it leaves without an
 * ack.
 */
package kd.sihc.soecadm.business.message.consumer;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * @Description 变更通知后数据更新
 */

public class AppremPersonChangeNoticCallBack implements MessageConsumer {

    private static final PersAffairsApplicationService personnelAffairsAppService = ServiceFactory.getService(PersAffairsApplicationService.class);

    private static final Log LOGGER = LogFactory.getLog(AppremPersonChangeNoticCallBack.class);

    private static final String SUCCESS = "success";

    private static final String BILL_ID = "billid";

    private static final String ERROR_MESSAGE = "errMsg";

    private static final String OPERATION = "operation";


    @Override
    public void onMessage(Object message, String messageId, boolean reSend, MessageAcker acker) {
        LOGGER.info("AppremPersonChangeNoticCallBack, the response message is : [{}]",
                JSONObject.toJSONString(message));
        Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString((String) message, Map.class);
        // Parsing the string form accepts the id whether it arrived as a number or as text.
        Long billId = Long.parseLong(map.get(BILL_ID).toString());
        String errorInfo = "";
        try {
            if (map.get(ERROR_MESSAGE) != null) {
                errorInfo = map.get(ERROR_MESSAGE).toString();
            }
            // operation is required and is passed to both the success and the failure handler.
            String operation = map.get(OPERATION).toString();
            // The success value is cast to Boolean and unboxed for the check.
            Boolean if_success = (Boolean) map.get(SUCCESS);
            if (!if_success) {
                LOGGER.info("AppremPersonChangeNoticCallBack is error, the billId is : [{}]", billId);
                // errorInfo is empty unless the message carried errMsg.
                personnelAffairsAppService.excutePersonChangeNoticeFail(billId, operation, errorInfo);
            } else {
                LOGGER.info("AppremPersonChangeNoticCallBack is success, the billId is : [{}]", billId);
                personnelAffairsAppService.excutePersonChangeNoticeSuccess(billId, operation);
            }
        } catch (Exception exception) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AppremPersonChangeNoticCallBack is fail, the billId is :");
            stringBuilder.append(billId.toString());
            stringBuilder.append(",the exception is {}");
            LOGGER.error(stringBuilder.toString(), exception);
        } finally {
            // Acks whether the handler succeeded, reported a failure or threw, so a notice result
            // is never redelivered once the try was entered.
            acker.ack(messageId);
        }
    }
}
