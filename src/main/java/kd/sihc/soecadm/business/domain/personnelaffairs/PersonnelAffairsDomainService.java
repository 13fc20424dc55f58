/*
 * Routes personnel-change operations (overlap check, notice, stop and effect) to the extension
 * registered under the PERSONCHG_SHR key when one exists, or otherwise to a built-in
 * PersonnelAffairsCoreHR instance. It then turns the list of result maps that comes back into
 * result DTOs. The callback methods first look up the personnel-affairs log record for a bill and
 * return early if it is missing. Otherwise they set its status, and the effect callbacks go on to
 * update sync and valid status on the affairs bill, its linked appointment/removal bills and their
 * collection records. All collaborating services are static and resolved once, when the class is
 * initialised, then shared by every instance.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateUtils;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PersonChangeOperateTypeEnum;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PersonnelAffairsLogService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;

/**
 * Holds no instance state, so one instance behaves the same as any other; everything it touches is
 * in the static fields below.
 */
public class PersonnelAffairsDomainService {

    private static final Log logger = LogFactory.getLog(PersonnelAffairsDomainService.class);

    /**
     * Extension key used by every lookup in this class, both to test whether an extension exists
     * and to fetch it.
     */
    private static String PERSONCHG_SHR = "personChgSHR";
    /**
     * Existence is checked again on each call rather than cached, so which implementation runs is
     * decided per invocation.
     */
    private static ExtensionFactory<IPersonnelAffairs> personnelAffairsSPI = ExtensionFactory
        .getExtensionFacotry(IPersonnelAffairs.class);

    /**
     * Default implementation, used whenever no extension is registered under the key.
     */
    private static PersonnelAffairsCoreHR perAffairs = new PersonnelAffairsCoreHR();

    /**
     * Resolved from the soebs ServiceFactory at class load. Later calls in this class use the
     * soecadm ServiceFactory instead and resolve on every call.
     */
    private static final AppRemGenAppointEditorService appointEditorService =
        (AppRemGenAppointEditorService) ServiceFactory.getService(AppRemGenAppointEditorService.class);
    private static final AppEdiRecordApplication appEdiRecordApplication =
        (AppEdiRecordApplication) ServiceFactory.getService(AppEdiRecordApplication.class);

    private static final AppRemRegService appRemRegService =
        (AppRemRegService) ServiceFactory.getService(AppRemRegService.class);
    private static final AppRemRecApplicationService appRemRecService =
        (AppRemRecApplicationService) ServiceFactory.getService(AppRemRecApplicationService.class);

    /**
     * Converts the DTOs to parameter maps, runs the check on whichever implementation is active,
     * and maps each returned map to one CrossValidateResDto in the same order.
     */
    public List<CrossValidateResDto> personOverlapCheck(List<CrossValidateParamDto> crossValidateParam) {

        List<Map<String, Object>> params = CrossValidateUtils.getCheckParamList(crossValidateParam);
        List<Map<String, Object>> checkRes;
        boolean isHaveSpi = personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
        if (isHaveSpi) {
            checkRes = personnelAffairsSPI.getExtension(PERSONCHG_SHR).personOverlapCheck(params);
        } else {
            checkRes = perAffairs.personOverlapCheck(params);
        }

        List<CrossValidateResDto> crossValidateRes = getCrossValidateResDtoBycheckRes(checkRes);

        return crossValidateRes;
    }

    /**
     * 单据变更_通知人职
     * 
     * @param bills
     * @return
     */
    public List<PerChgResDto> personChangeNotice(DynamicObject[] bills) {

        // Same dispatch pattern as the overlap check: the extension if present, otherwise the
        // default, then the shared map-to-DTO conversion.
        List<Map<String, Object>> noticeRes;
        boolean isHaveSpi = personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
        if (isHaveSpi) {
            noticeRes = personnelAffairsSPI.getExtension(PERSONCHG_SHR).personChangeNotice(bills);
        } else {
            noticeRes = perAffairs.personChangeNotice(bills);
        }

        return getPersonChangeDtoByResMaps(noticeRes);
    }

    /**
     * 单据变更_作废
     * 
     * @param bills
     * @return
     */
    public List<PerChgResDto> personChangeStop(DynamicObject[] bills) {
        // Identical flow to the notice method, with personChangeStop called on the chosen
        // implementation.
        List<Map<String, Object>> stopRes;
        boolean isHaveSpi = personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
        if (isHaveSpi) {
            stopRes = personnelAffairsSPI.getExtension(PERSONCHG_SHR).personChangeStop(bills);
        } else {
            stopRes = perAffairs.personChangeStop(bills);
        }

        return getPersonChangeDtoByResMaps(stopRes);
    }

    /**
     * 单据变更_生效
     * 
     * @param bills
     * @return
     */
    public List<PerChgResDto> personChangeEffect(DynamicObject[] bills) {
        // Reads bills.length here, so a null array fails before any update is made.
        logger.info("PersonnelAffairsDomainService.personChangeEffect.bills.size is -> {}", bills.length);
        // 调用派遣通知单的修正vid表头字段的方法
        List<Long> appRemRegBillIds = Arrays.stream(bills).map(bill -> HRObjectUtils.isEmpty(bill.get("appremregid"))
            ? null : bill.getLong("appremregid")).distinct().collect(Collectors.toList());
        appRemRegBillIds.removeIf(Objects::isNull);
        // The vid update and the dark-position check both run before the effect is dispatched. The
        // effect call therefore sees their results, and they still take place even if that call
        // later fails.
        kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemRegApplicationService.class)
            .updateVid(appRemRegBillIds);
        kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemAffairsService.class)
            .checkAndAddDarkPositionBeforeAffairsEffect(bills);
        List<Map<String, Object>> effectRes;
        boolean isHaveSpi = personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
        if (isHaveSpi) {
            effectRes = personnelAffairsSPI.getExtension(PERSONCHG_SHR).personChangeEffect(bills);
        } else {
            effectRes = perAffairs.personChangeEffect(bills);
        }

        return getPersonChangeDtoByResMaps(effectRes);
    }

    /**
     * 改派通知单——人职通知成功回调处理
     */
    public void excutePersonChangeNoticeSuccess(long billId, String operation) {
        // The log is keyed by bill id plus the caller's operation string. When no log is found,
        // the handler only logs an error and leaves every record unchanged.
        DynamicObject perAffLog = PersonnelAffairsLogService.getPersonnelAffairsLog(billId, operation);
        if (HRObjectUtils.isEmpty(perAffLog)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                .append("PersonnelAffairsDomainService => excutePersonChangeNoticeSuccess log data does not exist, the bill id is :");
            stringBuilder.append(billId);
            stringBuilder.append(",the operation is {}");
            logger.error(stringBuilder.toString(), operation);
            return;
        }
        // Sets affstatus to 1 here, while the notice-fail handler sets it to 2 and also stores the
        // error text.
        perAffLog.set("affstatus", 1);
        PersonnelAffairsLogService.updatePersonnelAffairsLog(perAffLog);
        logger.info(
            "PersonnelAffairsDomainService => excutePersonChangeNoticeSuccess, the bill id is {},operation is {} ",
            billId, operation);
    }

    /**
     * 改派通知单——人职通知失败回调处理
     */
    public void excutePersonChangeNoticeFail(long billId, String operation, String errorInfo) {
        DynamicObject perAffLog = PersonnelAffairsLogService.getPersonnelAffairsLog(billId, operation);
        if (HRObjectUtils.isEmpty(perAffLog)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                .append("PersonnelAffairsDomainService => excutePersonChangeNoticeFail log data does not exist, the bill id is :");
            stringBuilder.append(billId);
            stringBuilder.append(",the operation is {}");
            logger.error(stringBuilder.toString(), operation);
            return;
        }
        perAffLog.set("affstatus", 2);
        // Stores errorInfo in affairsinfo_tag, so the message stays on the log record beside the
        // status.
        perAffLog.set("affairsinfo_tag", errorInfo);
        PersonnelAffairsLogService.updatePersonnelAffairsLog(perAffLog);
        logger.info("PersonnelAffairsDomainService => excutePersonChangeNoticeFail, the bill id is {},operation is {} ",
            billId, operation);
    }

    /**
     * 改派通知单——生效回调处理
     */
    public boolean excutePersonChangeEffectSuccess(long billId, String errorInfo) {
        // Looks up the log by the effect operate type, with its value converted to a string,
        // instead of taking an operation from the caller.
        PersonChangeOperateTypeEnum operateTypeEnum = PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT;
        DynamicObject perAffLog = PersonnelAffairsLogService.getPersonnelAffairsLog(billId, operateTypeEnum
            .getValue().toString());
        StringBuilder error = new StringBuilder();
        if (HRObjectUtils.isEmpty(perAffLog)) {
            error.append(
                "PersonnelAffairsDomainService => excutePersonChangeEffectSuccess log data does not exist, the bill id is :");
            error.append(billId);
            logger.error(error.toString());
            // Returns false when there is no log, before any bill, collection or cadre update
            // runs.
            return false;
        }
        perAffLog.set("affstatus", 1);
        // Writes errorInfo into affairsinfo_tag even on this path, so whatever text the caller
        // passes is stored.
        perAffLog.set("affairsinfo_tag", errorInfo);
        PersonnelAffairsLogService.updatePersonnelAffairsLog(perAffLog);
        // 更改改派通知单同步状态为成功
        AppRemAffairsService appRemAffairsService =
            kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemAffairsService.class);
        appRemAffairsService.updateBillSyncStatus(billId, AffairsSyncStatusEnum.SYNSUCCESS);
        // 更改改派通知生效状态为已生效
        QFilter qFilter = new QFilter("id", "=", billId);
        // Later steps read affairBills[0] and the appremregid of every entry, so this query must
        // return the bill for billId.
        DynamicObject[] affairBills = appRemAffairsService.queryBills(new QFilter[] {qFilter});
        appRemAffairsService.updateBillsValidStatus(affairBills, AppRemValidStatusEnum.VALID_DONE);
        // 更改改派、聘任通知单生效状态为已生效
        List<Long> appRemBills = appRemAffairsService.queryAppRemBillIds(billId);
        AppRemRegQueryService appRemRegQueryService =
            kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject[] appRemInfosById = appRemRegQueryService.getAppRemInfosById(appRemBills);
        AppRemRegApplicationService appRemRegApplicationService =
            kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemRegApplicationService.class);
        appRemRegApplicationService.updateAppRemEffect(appRemInfosById);

        // 生成岗位/用工名称并同步生效任免经历
        Set<Long> appremregids = Arrays.stream(affairBills).map(t -> t.getLong("appremregid")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(new ArrayList<Long>(appremregids), true);
        // Each map entry is passed as (registration id, generated name map) to updateByAppRemReg.
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
        // 生成人员维护信息，并保存
        List<Person> personList = appointEditorService.genPersonList(new ArrayList<>(appremregids));
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);

        // 更改任免通知中心同步、生效状态
        AppRemCollRepository appRemCollRepository = AppRemCollRepository.getInstance();
        DynamicObject[] dynamicObjects = appRemCollRepository.queryByAppRemId(appRemBills);
        // Every matched collection record gets both the success sync status and the done valid
        // status; all of them are then written in one update call.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("syncstatus", AffairsSyncStatusEnum.SYNSUCCESS.getNumber());
            dynamicObject.set("validstatus", AppRemValidStatusEnum.VALID_DONE.getKey());
        }
        appRemCollRepository.update(dynamicObjects);

        // Only the first queried bill drives the mobile-status update, the cleanup and the cadre
        // update below.
        appRemAffairsService.updateAppRemRegMobStatus(affairBills[0]);
        // 获取任免通知单需要生效并执行的改派通知单，删除较早的未执行的改派通知单
        getNeedAffairsEffectAndExecute(affairBills[0]);
        logger.info("excutePersonChangeEffectSuccess updateEmployeeLatestCadre begin");
        // 保存任免关系，并且更新干部信息页任免经历，并保存人员任免历史
        return kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemApplicationService.class)
            .updateEmployeeLatestCadre(affairBills[0].getLong("employee.id"), affairBills[0].getLong("hrperson.id"));
    }

    /**
     * 改派通知单——人职生效失败回调处理
     */
    public void excutePersonChangeEffectFail(long billId, String errorInfo) {
        // Uses a fixed operation code for the lookup, while the notice handlers take the operation
        // from the caller.
        DynamicObject perAffLog = PersonnelAffairsLogService.getPersonnelAffairsLog(billId, "1020");
        StringBuilder error = new StringBuilder();
        if (HRObjectUtils.isEmpty(perAffLog)) {
            error.append(
                "PersonnelAffairsDomainService =>  excutePersonChangeEffectFail log data does not exist, the bill id is :");
            error.append(billId);
            logger.error(error.toString());
            return;
        }
        perAffLog.set("affstatus", 2);
        perAffLog.set("affairsinfo_tag", errorInfo);
        PersonnelAffairsLogService.updatePersonnelAffairsLog(perAffLog);
        // The builder is always empty at this point, because the missing-log branch returns, so
        // only this second message is logged.
        error.append("PersonnelAffairsDomainService => excutePersonChangeEffectFail, the bill id is:");
        error.append(billId);
        logger.error(error.toString());
        // 更改改派通知单同步状态为失败
        AppRemAffairsService appRemAffairsService =
            kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemAffairsService.class);
        appRemAffairsService.updateBillSyncStatus(billId, AffairsSyncStatusEnum.SYNFAILD);
        // 更改任免通知中心同步状态
        List<Long> appRemBills = appRemAffairsService.queryAppRemBillIds(billId);
        AppRemCollRepository appRemCollRepository = AppRemCollRepository.getInstance();
        DynamicObject appremAffairsBillDO = appRemAffairsService.queryBill(billId);
        // For a separate scheme, only the log and the affairs bill sync status change; collection
        // records and dark positions are left as they are.
        if(!appRemAffairsService.isSeparateScheme(appremAffairsBillDO)){
            DynamicObject[] dynamicObjects = appRemCollRepository.queryByAppRemId(appRemBills);
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("syncstatus", AffairsSyncStatusEnum.SYNFAILD.getNumber());
            }
            appRemCollRepository.update(dynamicObjects);
            // Called with false, after the collection records have been marked as failed.
            appRemAffairsService.disableDarkPositionAfterAffairsEffect(appremAffairsBillDO, false);
        }
    }

    /**
     * Every map must contain a non-null Boolean boolenRes (a null value fails when it is unboxed),
     * plus non-null billId and billNo. errorInfo is copied only when boolenRes is false and the
     * value is present. For example, {boolenRes=false, billId=10, billNo=A1, errorInfo=x} gives a
     * DTO with error x, while boolenRes=true drops any errorInfo.
     */
    private static List<PerChgResDto> getPersonChangeDtoByResMaps(List<Map<String, Object>> chgResMaps) {
        List<PerChgResDto> perChgRes = new ArrayList<>(chgResMaps.size());
        for (Map<String, Object> billChgRes : chgResMaps) {
            PerChgResDto retInfo = new PerChgResDto();
            boolean boolenRes = (boolean)billChgRes.get("boolenRes");
            retInfo.setBoolenRes(boolenRes);
            retInfo.setBillId(billChgRes.get("billId").toString());
            retInfo.setBillNo(billChgRes.get("billNo").toString());
            if (!boolenRes && billChgRes.get("errorInfo") != null) {
                retInfo.setErrorInfo(billChgRes.get("errorInfo").toString());
            }
            perChgRes.add(retInfo);
        }
        return perChgRes;
    }

    /**
     * Each map needs billNo, checkPersonName and checkResBoolen. Messages are read only when
     * checkResBoolen is true; otherwise the DTO keeps its default msgs.
     */
    private static List<CrossValidateResDto> getCrossValidateResDtoBycheckRes(
        List<Map<String, Object>> checkResMaps) {
        List<CrossValidateResDto> crossValidateRes = new ArrayList<>(checkResMaps.size());
        for (Map<String, Object> billCheckRes : checkResMaps) {
            CrossValidateResDto resDto = new CrossValidateResDto();
            resDto.setBillNo(billCheckRes.get("billNo").toString());
            resDto.setPersonName(billCheckRes.get("checkPersonName").toString());
            boolean checkResBoolen = (boolean)billCheckRes.get("checkResBoolen");
            if (checkResBoolen) {
                List<CrossValidateMsg> msgs = new ArrayList<>(1);
                // Unchecked cast: the implementation must put a list of maps under checkResMsgs,
                // each map holding non-null msgInfo and msgType.
                List<Map<String, Object>> checkResMsgs = (List<Map<String, Object>>)billCheckRes.get("checkResMsgs");
                for (Map<String, Object> checkResMsg : checkResMsgs) {
                    CrossValidateMsg msg = new CrossValidateMsg();
                    msg.setMsgInfo(checkResMsg.get("msgInfo").toString());
                    msg.setMsgType(checkResMsg.get("msgType").toString());
                    msgs.add(msg);
                }
                resDto.setMsgs(msgs);
            }
            crossValidateRes.add(resDto);
        }
        return crossValidateRes;
    }

    /**
     * Lets callers find out whether the extension path is active, using the same key as the
     * dispatch methods.
     */
    public boolean getAffairsSpiStatus() {
        return personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
    }

    /**
     * Does nothing unless the bill has a registration id and executenum is above zero. It then
     * gathers bills for the same employee whose validstatus is still waiting and whose affresult
     * is not the syncing value, and passes them to deleteBillAffairsEffectAndExecute.
     */
    private void getNeedAffairsEffectAndExecute(DynamicObject affairBill) {
        logger.info("PersonnelAffairsDomainService.getNeedAffairsEffectAndExecute.billno->{}",
            affairBill.getString("billno"));
        if (!HRObjectUtils.isEmpty(affairBill.get("appremregid"))) {
            Long employeeId = affairBill.getLong("employee.id");
            int executeNum = affairBill.getInt("executenum");
            // An executenum of zero, or a negative one, skips the query and the cleanup entirely.
            if (executeNum > 0) {
                QFilter appRemStatusFilter =
                    new QFilter("validstatus", "=", AppRemValidStatusEnum.VALID_WAIT.getKey());
                QFilter effectStatusFilter =
                    new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
                QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
                QFilter[] qFilters = new QFilter[] {appRemStatusFilter, effectStatusFilter, employeeIdFilter};
                AppRemAffairsService appRemAffairsService =
                    kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemAffairsService.class);
                DynamicObjectCollection needAffairsBill =
                    appRemAffairsService.getNeedAffairsEffectBills(qFilters, false);
                appRemAffairsService.deleteBillAffairsEffectAndExecute(needAffairsBill);
            }
        }
    }
}
