/*
 * Submits the appointment and removal registrations of a batch one by one, each in its own
 * transaction, and writes each outcome back to the batch registration. The scheduler calls execute
 * with the Base64-serialized registrations and the batch id. After each submit, the matching
 * employee entry on the batch is updated and the batch is saved at once. When all are done, every
 * entry and the batch status are recomputed from the error map, saved again, and a notice goes to
 * the batch's creator.
 */
package kd.sihc.soecadm.business.domain.appremreg.batch;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;

/**
 * 批量提交脚本
 **/
public class BatchAppRemTask extends AbstractTask implements BatchAppRemConstants {

    /**
     * Shared across all task runs; execute uses only its invokeSubmit.
     */
    private static final AppRemRegOperateService APP_REM_REG_OPERATE_SERVICE_SERVICE = ServiceFactory.getService(AppRemRegOperateService.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String appremregString = (String) map.get("appremregs");
        // The "appremregs" parameter is a Base64 string of a serialized list of registrations;
        // decoding it gives the objects to submit.
        List<DynamicObject> appremregs = (List) SerializationUtils.deSerializeFromBase64(appremregString);
        String batchAppRemId = (String) map.get("batchAppRemId");
        // Keyed by employee id, valued by the joined error text. Only failed submits add a key, so
        // an employee with no key counts as submitted.
        Map<Long, String> errorMessage = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_batchapprem");
        // The parent batch registration is loaded once, and this same object is changed and saved
        // after each employee and again at the end.
        DynamicObject batchAppRem = serviceHelper.loadSingle(batchAppRemId);
        // 处理员工任免登记，处理之后的状态需要保存到批量登记中
        // 每个任免登记都需要进行提交，且都是独立事务，提交失败和成功应该都需要记录，放在map中，后续需要更新到父表中
        for (DynamicObject appremreg : appremregs) {
            long employeeId = appremreg.getLong("employee.id");
            // requiresNew gives each registration its own transaction, so rolling back one failure
            // does not undo the others already submitted.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    OperationResult operationResult = APP_REM_REG_OPERATE_SERVICE_SERVICE.invokeSubmit(appremreg);
                    if (!operationResult.isSuccess()) {
                        putErrorMessage(operationResult, errorMessage, employeeId);
                        // A failed result does not throw, so rollback is marked by hand to drop
                        // any partial writes made by the submit.
                        txHandle.markRollback();
                    }
                } catch (Exception exception) {
                    txHandle.markRollback();
                    // The exception leaves execute, so later registrations are not processed and
                    // no message is sent. Entries saved on earlier passes stay saved.
                    throw exception;
                }
            }
            //每完成一个任免，立即赋值批量提交单据
            setEmployeeEntryMessage(batchAppRem, errorMessage, employeeId);
            // Saving after every employee keeps the batch's progress stored even if a later
            // registration throws.
            serviceHelper.saveOne(batchAppRem);
        }
        // 更新父单据并发消息
        String message;
        // Example: 3 registrations, 1 failing, gives a map of size 1. That is neither empty nor 3,
        // so the last branch runs.
        if (errorMessage.isEmpty()) {
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”已处理成功。", "BatchAppRemTask_2", "sihc-soecadm-business");
        } else if (errorMessage.size() == appremregs.size()) {
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”存在失败数据，请及时处理。 ", "BatchAppRemTask_1", "sihc-soecadm-business");
        } else {
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”存在失败数据，请及时处理。 ", "BatchAppRemTask_1", "sihc-soecadm-business");
        }
        // Persists the statuses recomputed by setEntryMessage before the notice is sent.
        serviceHelper.saveOne(batchAppRem);
        sendMessage(batchAppRem, message);
    }

    // 发送消息
    private static void sendMessage(DynamicObject batchAppRem, String message) {
        MessageInfo messageInfo = new MessageInfo();
        //标题
        LocaleString messageTitle = new LocaleString(ResManager.loadKDString("批量任免登记", "BatchAppRemTask_0", "sihc-soecadm-business"));
        messageInfo.setMessageTitle(messageTitle);//标题
        //内容
        String createtime = DateUtils.getDate(batchAppRem.getDate("createtime"));
        String billNo = batchAppRem.getString("billno");
        // The two %s placeholders are filled in order with the batch creation date and then the
        // bill number.
        LocaleString messageContent = new LocaleString(String.format(message, createtime, billNo));
        messageInfo.setMessageContent(messageContent);
        //类型
        messageInfo.setType("message");
        //用户
        ArrayList<Long> userIds = new ArrayList<>(10);
        // The creator of the batch is the only recipient.
        userIds.add(batchAppRem.getLong("creator.id"));
        messageInfo.setUserIds(userIds);
        messageInfo.setEntityNumber("soecadm_batchapprem");//entity
        messageInfo.setTag(ResManager.loadKDString("通知", "BatchAppRemTask_3", "sihc-soecadm-business"));
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 更新所有的状态到批量任免登记单据上
     */
    private static void setEntryMessage(DynamicObject batchAppRem, Map<Long, String> errorMessage) {
        // Rewrites every entry from the error map, not only those submitted in this run. An entry
        // whose employee has no key is marked "B" and has its fail reason cleared.
        DynamicObjectCollection entrys = batchAppRem.getDynamicObjectCollection("apprementry");
        boolean sucessTag = false;
        boolean faildTag = false;
        for (DynamicObject entry : entrys) {
            String submitstatus = entry.getString("submitstatus");
            // sucessTag is read from the entry's status as it stood before this loop overwrites
            // it. faildTag comes from the error map.
            if (HRStringUtils.equals(submitstatus, "B")) {
                sucessTag = true;
            }
            long employeeId = entry.getLong("employee.id");
            String errorInfo = errorMessage.get(employeeId);
            if (HRStringUtils.isEmpty(errorInfo)) {
                entry.set("submitstatus", "B");
                entry.set("failreason", null);
            } else {
                faildTag = true;
                entry.set("submitstatus", "C");
                entry.set("failreason", errorInfo);
            }
        }
        // Both flags set gives batch status "B". Only sucessTag gives "C". Otherwise the status is
        // "D".
        if (sucessTag && faildTag) {
            batchAppRem.set("status", "B");
        } else if (sucessTag) {
            batchAppRem.set("status", "C");
        } else {
            batchAppRem.set("status", "D");
        }
    }

    /**
     * 更新某一个人员的提交状态
     */
    private void setEmployeeEntryMessage(DynamicObject batchAppRem, Map<Long, String> errorMessage, Long employeeIdRes) {
        // Only entries whose employee id equals the one just processed are touched. If several
        // entries share that employee, all of them get the same result.
        DynamicObjectCollection entrys = batchAppRem.getDynamicObjectCollection("apprementry");
        for (DynamicObject entry : entrys) {
            long employeeId = entry.getLong("employee.id");
            if (employeeIdRes.equals(employeeId)) {
                String errorInfo = errorMessage.get(employeeId);
                if (HRStringUtils.isEmpty(errorInfo)) {
                    entry.set("submitstatus", "B");
                    entry.set("failreason", null);
                } else {
                    entry.set("submitstatus", "C");
                    entry.set("failreason", errorInfo);
                }
            }

        }
    }

    /**
     * Appends, with no separator, the messages of all operation errors and then those of each
     * validation error. For example "A" and "B" become "AB". If no messages exist, an empty string
     * is stored, and the entry updaters treat that as success because they test isEmpty.
     */
    private static void putErrorMessage(OperationResult operationResult, Map<Long, String> errorMessage, long employeeId) {

        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        StringBuilder stringBuilder = new StringBuilder();
        for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
            stringBuilder.append(operateErrorInfo.getMessage());
        }
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        List<ValidateResult> validateErrors = validateResult.getValidateErrors();
        for (ValidateResult validateError : validateErrors) {
            List<OperateErrorInfo> errorInfos = validateError.getAllErrorInfo();
            for (OperateErrorInfo operateErrorInfo : errorInfos) {
                stringBuilder.append(operateErrorInfo.getMessage());
            }
        }
        errorMessage.put(employeeId, stringBuilder.toString());
    }

}
