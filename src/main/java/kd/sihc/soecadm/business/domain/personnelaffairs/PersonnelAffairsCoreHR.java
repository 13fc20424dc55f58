/*
 * Sends person-change messages for appointment bills and runs a batch cross-process overlap check,
 * returning one result map per input item. The four notice methods share one pattern: build a log
 * record from the bill, mark the result successful, save the log with status "0", then send the
 * message. Any exception flips the result to false and adds an error text, and the create, modify
 * and stop paths also report the failure to PersonnelAffairsDomainService. personOverlapCheck
 * makes one external call for all parameters and matches the returned data back to each person by
 * depEmpId.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.application.external.PersonalChangeExternalService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossActionEnum;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateUtils;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PersonChangeOperateTypeEnum;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PersonnelAffairsLogInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PersonnelAffairsLogService;
import kd.sihc.soecadm.business.message.publisher.AppremPersonChangeSend;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;

/**
 * 对接coreHR的执行方法
 */
public class PersonnelAffairsCoreHR implements IPersonnelAffairs {

    private static final Log logger = LogFactory.getLog(PersonnelAffairsCoreHR.class);

    /**
     * 变动跨流程验证
     */
    @Override
    public List<Map<String, Object>> personOverlapCheck(List<Map<String, Object>> checkParams) {
        // Sized to the input, because the result holds one entry per check parameter, in input
        // order.
        List<Map<String, Object>> checkRes = new ArrayList<>(checkParams.size());
        // 调用跨变动验证
        Map<String, Object> perChgResult = PersonalChangeExternalService.invokerPerChgCrossValidateBatch(checkParams);
        logger.info("personChgCoreHR->personOverlapCheck------params:{}-------perChgResult:{}", checkParams.toString(), perChgResult);
        // When the external result fails validation the method returns null rather than an empty
        // list, so callers must handle null.
        if (!CrossValidateUtils.checkPerChgCrossValidateResult(perChgResult)) {
            logger.error("personChgCoreHR->personOverlapCheck error, the error is :[{}]", perChgResult);
            return null;
        }
        // The data map is cast to Long keys, and the lookup below uses a Long, so an entry keyed
        // by any other type would never match and that person would be reported as not
        // overlapping.
        Map<Long, List<Map<String, Object>>> crossListMap = (Map<Long, List<Map<String, Object>>>) perChgResult.get("data");
        logger.info("personChgCoreHR->personOverlapCheck crossListMap :{}", crossListMap);
        for (Map<String, Object> checkParam : checkParams) {
            Map<String, Object> res = new HashMap<>(1);
            // billNo is optional and defaults to an empty string. billType, personName and
            // depEmpId must be present, because toString is called on them directly.
            String checkBillNo = "";
            if (checkParam.get("billNo") != null) {
                checkBillNo = checkParam.get("billNo").toString();
            }
            String checkBillType = checkParam.get("billType").toString();
            String checkPersonName = checkParam.get("personName").toString();
            // Parsing through the string form turns an Integer, a Long or a String into the same
            // Long key; for example "1001" becomes 1001L.
            Long checkPersonDepempId = Long.parseLong(checkParam.get("depEmpId").toString());
            List<Map<String, Object>> crossList = crossListMap.get(checkPersonDepempId);
            res.put("billNo", checkBillNo);
            res.put("checkPersonName", checkPersonName);
            // checkResBoolen is true whenever the cross list is non-empty, even if
            // getCrossValidateMsg keeps none of its entries. For example, a list holding only
            // unhandled action types gives true with an empty message list.
            if (crossList != null && crossList.size() > 0) {
                res.put("checkResBoolen", true);
                List<Map<String, Object>> checkResMsgs = getCrossValidateMsg(crossList, checkPersonName, checkBillType);
                res.put("checkResMsgs", checkResMsgs);
            } else {
                res.put("checkResBoolen", false);
            }
            checkRes.add(res);
        }
        logger.info("PersonnelAffairsCoreHR->personOverlapCheck perChgResult :{}", checkRes);
        return checkRes;
    }

    /**
     * 通知CoreHR 创建的状态执行方法
     */
    @Override
    public List<Map<String, Object>> personChangeNotice(DynamicObject[] bills) {
        // The initial capacity of 1 is only a starting size; the list grows to one map per bill.
        List<Map<String, Object>> resInfos = new ArrayList<>(1);
        PersonChangeOperateTypeEnum operateTypeEnum = PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE;
        for (DynamicObject bill : bills) {
            // The log record is built outside the try block, so an exception while building it
            // leaves the method and the remaining bills are not processed.
            PersonnelAffairsLogInfo perNoticeAffLogInfo = PersonnelAffairsLogService.setPerAffLogInfoByBill(bill, operateTypeEnum);
            Map<String, Object> resInfo = new HashMap<>();
            Long billId = bill.getLong("id");
            String billNo = bill.getString("billNo");
            resInfo.put("billNo", billNo);
            resInfo.put("billId", billId);
            try {
                // Success is recorded first and overwritten in the catch block, so a bill is
                // reported true only when both the log save and the send complete.
                resInfo.put("boolenRes", true);
                perNoticeAffLogInfo.setAffStatus("0");
                // The log is saved with status "0" before the message is sent. The catch block
                // marks that saved log status "2" with the error text.
                PersonnelAffairsLogService.savePersonnelAffairsLogByInfo(perNoticeAffLogInfo);
                // The message is sent only after the log save returns; an exception from the save
                // skips the send.
                AppremPersonChangeSend.sendPersonChangeMsg(bill, operateTypeEnum.getValue());
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("PersonnelAffairsCoreHR personChangeNotice sendPersonChangeMsg error, the billId is :");
                stringBuilder.append(billId.toString());
                stringBuilder.append(",the errorMsg is {}");
                logger.error(stringBuilder.toString(), e);
                resInfo.put("boolenRes", false);
                resInfo.put("errorInfo", stringBuilder.toString());
                perNoticeAffLogInfo.setAffStatus("2");
                perNoticeAffLogInfo.setAffairsinfo(e.toString());
                ServiceFactory.getService(PersonnelAffairsDomainService.class).excutePersonChangeNoticeFail(billId, operateTypeEnum.getValue().toString(), e.toString());
            }
            resInfos.add(resInfo);
        }
        return resInfos;
    }

    /**
     * 通知CoreHR 修改的状态执行方法
     */
    @Override
    public List<Map<String, Object>> personChangeModify(DynamicObject[] bills) {
        List<Map<String, Object>> resInfos = new ArrayList<>(1);
        PersonChangeOperateTypeEnum operateTypeEnum = PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_MODIFY;
        for (DynamicObject bill : bills) {
            PersonnelAffairsLogInfo perModifyAffLogInfo = PersonnelAffairsLogService.setPerAffLogInfoByBill(bill, operateTypeEnum);
            Map<String, Object> resInfo = new HashMap<>();
            Long billId = bill.getLong("id");
            String billNo = bill.getString("billNo");
            resInfo.put("billNo", billNo);
            resInfo.put("billId", billId);
            try {
                // As with create and stop, a failure here marks the saved log status "2".
                resInfo.put("boolenRes", true);
                perModifyAffLogInfo.setAffStatus("0");
                PersonnelAffairsLogService.savePersonnelAffairsLogByInfo(perModifyAffLogInfo);
                AppremPersonChangeSend.sendPersonChangeMsg(bill, operateTypeEnum.getValue());
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("PersonnelAffairsCoreHR personChangeModify sendPersonChangeMsg error, the billId is :");
                stringBuilder.append(bill.getString("id"));
                stringBuilder.append(",the errorMsg is {}");
                logger.error(stringBuilder.toString(), e);
                resInfo.put("boolenRes", false);
                resInfo.put("errorInfo", stringBuilder.toString());
                ServiceFactory.getService(PersonnelAffairsDomainService.class).excutePersonChangeNoticeFail(billId, operateTypeEnum.getValue().toString(), e.toString());
            }
            resInfos.add(resInfo);
        }
        return resInfos;
    }

    /**
     * 通知CoreHR 终止的状态执行方法
     */
    @Override
    public List<Map<String, Object>> personChangeStop(DynamicObject[] bills) {
        List<Map<String, Object>> resInfos = new ArrayList<>(1);
        // Uses the termination operation type; otherwise the steps are the same save-then-send as
        // creation.
        PersonChangeOperateTypeEnum operateTypeEnum = PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO;
        for (DynamicObject bill : bills) {
            PersonnelAffairsLogInfo perStopAffLogInfo = PersonnelAffairsLogService.setPerAffLogInfoByBill(bill, operateTypeEnum);
            Map<String, Object> resInfo = new HashMap<>();
            Long billId = bill.getLong("id");
            String billNo = bill.getString("billNo");
            resInfo.put("billNo", billNo);
            resInfo.put("billId", billId);
            try {
                resInfo.put("boolenRes", true);
                perStopAffLogInfo.setAffStatus("0");
                PersonnelAffairsLogService.savePersonnelAffairsLogByInfo(perStopAffLogInfo);
                AppremPersonChangeSend.sendPersonChangeMsg(bill, operateTypeEnum.getValue());
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("PersonnelAffairsCoreHR personChangeStop sendPersonChangeMsg error, the billId is :");
                stringBuilder.append(billId);
                stringBuilder.append(",the errorMsg is {}");
                logger.error(stringBuilder.toString(), e);
                resInfo.put("boolenRes", false);
                resInfo.put("errorInfo", stringBuilder.toString());
                perStopAffLogInfo.setAffStatus("2");
                perStopAffLogInfo.setAffairsinfo(e.toString());
                ServiceFactory.getService(PersonnelAffairsDomainService.class).excutePersonChangeNoticeFail(billId, operateTypeEnum.getValue().toString(), e.toString());
            }
            resInfos.add(resInfo);
        }
        return resInfos;
    }

    /**
     * 通知CoreHR 已生效的状态执行方法
     */
    @Override
    public List<Map<String, Object>> personChangeEffect(DynamicObject[] bills) {
        List<Map<String, Object>> resInfos = new ArrayList<>(1);
        PersonChangeOperateTypeEnum operateTypeEnum = PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT;
        for (DynamicObject bill : bills) {
            PersonnelAffairsLogInfo perEffectAffLogInfo = PersonnelAffairsLogService.setPerAffLogInfoByBill(bill, operateTypeEnum);
            Map<String, Object> resInfo = new HashMap<>();
            Long billId = bill.getLong("id");
            String billNo = bill.getString("billNo");
            resInfo.put("billNo", billNo);
            resInfo.put("billId", billId);
            try {
                resInfo.put("boolenRes", true);
                perEffectAffLogInfo.setAffStatus("0");
                // 更新单据的事务处理同步状态为同步中
                AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
                appRemAffairsService.updateBillSyncStatus(billId, AffairsSyncStatusEnum.SYNING);
                // The sync status is set before the log is saved and the acknowledgement is sent,
                // and the catch block does not reset it.
                PersonnelAffairsLogService.savePersonnelAffairsLogByInfo(perEffectAffLogInfo);
                // Uses the acknowledgement sender instead of sendPersonChangeMsg.
                AppremPersonChangeSend.sendAckPersonChangeEffectMsg(bill, operateTypeEnum.getValue());
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("PersonnelAffairsCoreHR personChangeEffect sendPersonChangeMsg error, the billId is :");
                stringBuilder.append(billId);
                stringBuilder.append(",the errorMsg is {}");
                logger.error(stringBuilder.toString(), e);
                resInfo.put("boolenRes", false);
                resInfo.put("errorInfo", stringBuilder.toString());
            }
            resInfos.add(resInfo);
        }
        return resInfos;
    }

    /**
     * 获取跨流程验证的返回信息列表
     *
     * @param crossList       跨流程返回的结果
     * @param checkPersonName 需要鉴别的人员
     * @param checkBillType   鉴别的单据的类型
     */
    private List<Map<String, Object>> getCrossValidateMsg(List<Map<String, Object>> crossList, String checkPersonName, String checkBillType) {
        // Returns an empty list for null or empty input.
        List<Map<String, Object>> msgs = new ArrayList<>(1);
        if (Objects.isNull(crossList) || crossList.isEmpty()) {
            return msgs;
        }
        crossList.forEach(validateResult -> {
            logger.info("PersonnelAffairsCoreHR->getCrossValidateMsg validateResult actionId:{}", validateResult.get("actionId").toString());
            CrossActionEnum actionEnum = CrossActionEnum.getAction(validateResult.get("actionId").toString());
            // Each result's actionId is mapped to an action type. The six types listed each
            // produce one message, built from the person name, the raw result, that type's prompt
            // id and the checked bill type. Every other type is logged at error level and dropped.
            switch (actionEnum) {
                case QUIT:
                case QUIT_S:
                case TRANSFERINCO:
                case TRANSFEROUTCO:
                case RETIRE:
                case PARTTIME: {
                    Map<String, Object> msgQuit = CrossValidateUtils.getCrossValidateMsg(checkPersonName, validateResult, actionEnum.getPrompId(),
                            actionEnum, checkBillType);
                    msgs.add(msgQuit);
                    break;
                }
                default:
                    // 默认情况，不需要处理
                    logger.error("PersonnelAffairsCoreHR->getCrossValidateMsg operation types that do not need to be processed, actionId is : [{}]", actionEnum.getActionId());
                    break;
            }
        });
        return msgs;
    }
}
