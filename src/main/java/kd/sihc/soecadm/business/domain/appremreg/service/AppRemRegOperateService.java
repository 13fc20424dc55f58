/*
 * Saves and submits an appointment/removal registration bill of entity soecadm_appremreg. Saving
 * runs beforeSave, which checks whether the employee has left and then fills derived fields:
 * affairs type, position names, authority orgs, current-post rows and person references. Only then
 * does the platform save run. Submitting saves first and reloads the bill. It then regenerates
 * child appointment/removal records and rebuilds the change entry. A chain of checks follows
 * (motion pre, per-type rules, cross-validation, workflow and activity scheme), and every check
 * reports through a form view, an OperationResult, or both. Activity group instances are created
 * before the platform submit, and a successful submit creates and notifies affairs bills and
 * handles motion pre activities.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.service.activity.ActivityGroupInsCommonService;
import kd.sdk.sihc.soecadm.business.service.auth.AuthOrgService;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPersonInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.DemRecPreQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.MotionPreQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Implements AppRemRegConstants so constants such as INT_ONETHOONE and INT_ONETHOTWE can be used
 * without qualification in the sorting and file-type logic below.
 */
public class AppRemRegOperateService implements AppRemRegConstants {
    private static final Log LOG = LogFactory.getLog(AppRemRegOperateService.class);
    /**
     * Form service that builds position name strings from an entry collection and runs the person
     * cross-validation used by perCrossValidate.
     */
    private static final AppRemRegFormService APP_REM_REG_FORM_SERVICE = ServiceFactory
            .getService(AppRemRegFormService.class);

    /**
     * Computes the affairs type written to "affairstype" on every save and submit;
     * generateRemAffairs and generateAppAffairs later branch on that value.
     */
    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(
            AppRemRegService.class);

    /**
     * Static mapping service shared by every instance; mapRelHandle uses it to turn this bill into
     * child records according to a mapping code.
     */
    private static final IMapRelService mapRelService = new MapRelServiceImpl();

    /**
     * Unlike the other collaborators this one is created per service instance; mapRelHandle uses
     * it to insert the mapped child objects.
     */
    private final ICommonDomainService commonDomainService = new CommonDomainServiceImpl();
    /**
     * Query service for the child appointment/removal records of a registration and for other
     * registrations of the same person.
     */
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory
            .getService(AppRemRegQueryService.class);

    /**
     * Activity group instances are keyed by a bill id here: deleteAppRemAndGroupIns deletes by the
     * registration id, while generateActivityHandle queries and creates by each child record's id.
     */
    private static final ActivityGroupInsCommonService activityGroupInsCommonService = ServiceFactory
            .getService(ActivityGroupInsCommonService.class);

    /**
     * Resolves the activity scheme for a child record from its workflow; used by both flowCheck
     * and generateActivityHandle with the same field list.
     */
    private static final WorkFlowExternalService workFlowExternalService = ServiceFactory
            .getService(WorkFlowExternalService.class);

    /**
     * Deletes the generated child records of a registration; called before regeneration and
     * whenever flowCheck rejects a submit.
     */
    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory
            .getService(AppRemRegApplicationService.class);

    /**
     * Looks up an outside person by name and telephone for the duplicate checks on non-internal
     * candidates.
     */
    private static final AppRemPersonExternalService APP_REM_PERSON_EXTERNAL_SERVICE = ServiceFactory
            .getService(AppRemPersonExternalService.class);

    /**
     * Used by crossValidates for the batch overlap check; afterSubmit fetches its own instance
     * instead.
     */
    private static final PersAffairsApplicationService perAffAppService = ServiceFactory
            .getService(PersAffairsApplicationService.class);

    /**
     * 任免登记单保存接口
     * 1.校验并初始化数据
     * 2.保存
     *
     * @param appRemReg 任免登记单
     */
    public OperationResult invokeSave(DynamicObject appRemReg) {
        // Validation runs before the platform save, and a failing result is returned as is, so
        // nothing is persisted for a person who has left.
        OperationResult operationResult = this.beforeSave(appRemReg);
        if (!operationResult.isSuccess()) {
            return operationResult;
        }
        // "updateModifyDate" set to false keeps the modify date unchanged, and
        // "skipCheckDataPermission" set to true bypasses the data permission check for this save.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("updateModifyDate", "false");
        operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        // The save runs on a one-element array, so the returned result describes only this bill.
        operationResult = OperationServiceHelper
                .executeOperate("save", "soecadm_appremreg", new DynamicObject[]{appRemReg}, operateOption);

        // afterSave is reached only when the platform save succeeded.
        if (operationResult.isSuccess()) {
            afterSave(appRemReg);
        }
        return operationResult;
    }

    /**
     * 任免登记单提交接口
     * 1.校验
     * 2.生成任免信息
     * 3.生成活动实例
     * 4.修改任免登记单状态
     * 5.生成任免事务单
     *
     * @param appRemReg 任免登记单
     */
    public OperationResult invokeSubmit(DynamicObject appRemReg) {
        // Submit always goes through invokeSave first, so all of beforeSave's derived fields are
        // refreshed and a failed save stops the submit before any child record is generated.
        OperationResult result = this.invokeSave(appRemReg);
        if (!result.isSuccess()) {
            return result;
        }
        // The bill is reloaded from the database by id so the rest of the submit works on
        // persisted values, including the entry row ids that generateRemAffairs and
        // generateAppAffairs match against each child record's appremregentid.
        Long appremregId = appRemReg.getLong("id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        appRemReg = serviceHelper.loadDynamicObject(new QFilter("id", "=", appremregId));
        // beforeSubmit writes child records and the change entry before its checks run; a true
        // check result turns into a failed result that is returned here without submitting.
        result = this.beforeSubmit(appRemReg);
        if (!result.isSuccess()) {
            return result;
        }
        // Uses the same options as invokeSave: modify date untouched and data permission check
        // skipped.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("updateModifyDate", "false");
        operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        // The object passed here carries the status, move status and cleared removal rows set in
        // beforeSubmit, so the submit operation persists them.
        OperationResult operationResult = OperationServiceHelper
                .executeOperate("submit", "soecadm_appremreg", new DynamicObject[]{appRemReg}, operateOption);
        // afterSubmit creates affairs bills only after the platform submit succeeded.
        if (operationResult.isSuccess()) {
            afterSubmit(appRemReg);
        }
        return operationResult;
    }

    /**
     * 任免登记单批量提交前校验接口
     *
     * @param appRemRegs 任免登记单集合
     */
    public OperationResult batchSubmitValidator(List<DynamicObject> appRemRegs) {
        // Starts from a fresh result and lets each validator add errors; leavePersonValidator also
        // removes rejected bills from the caller's list in place, so the list left behind holds
        // only the bills that passed.
        OperationResult operationResult = new OperationResult();
        leavePersonValidator(appRemRegs, operationResult);
        batchPerCrossValidate(appRemRegs, operationResult);
        return operationResult;
    }

    private void batchPerCrossValidate(List<DynamicObject> appRemRegs, OperationResult operationResult) {
    }

    /**
     * 离职人员提交校验拦截
     *
     * @param appRemRegs      任免登记单集合
     * @param operationResult 校验结果
     */
    private void leavePersonValidator(List<DynamicObject> appRemRegs, OperationResult operationResult) {
        // Bills without an employee are skipped, so they are neither checked nor removed.
        List<Long> employeeIds = Lists.newArrayListWithCapacity(appRemRegs.size());
        Map<Long, DynamicObject> employeeMap = Maps.newHashMapWithExpectedSize(appRemRegs.size());

        for (DynamicObject appRemReg : appRemRegs) {
            DynamicObject employee = appRemReg.getDynamicObject("employee");
            if (employee != null) {
                long employeeId = employee.getLong("id");
                employeeIds.add(employeeId);
                employeeMap.put(employeeId, appRemReg);
            }
        }
        // One remote call to the hrpi employee service checks every collected id at once; the
        // returned map is read as employee id to Boolean, where false leads to rejection with the
        // left-employee message.
        Map employeeStatusMap = (Map) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus",
                        new Object[]{employeeIds, "employee"});
        // If the service returns no map, no bill is removed and no error is recorded.
        if (employeeStatusMap != null) {
            for (Long employeeId : employeeIds) {
                Boolean status = (Boolean) employeeStatusMap.get(employeeId);
                // A rejected bill is removed from appRemRegs while the loop walks employeeIds, so
                // the list being changed is not the one being iterated.
                if (!status) {
                    DynamicObject appRemReg = employeeMap.get(employeeId);
                    appRemRegs.remove(appRemReg);
                    DynamicObject employee = appRemReg.getDynamicObject("employee");
                    String errorMessage = ResManager
                            .loadKDString("人员已离职，无法提交任免登记单。", "AppRemRegOperateService_4", "sihc-soecadm-business", new Object[0]);
                    String personName = employee.getString("person.name");
                    String personNumber = employee.getString("person.number");
                    // The error text is built as "number-name:message", for example a person
                    // numbered P01 named N gives "P01-N:" followed by the localized left-employee
                    // message.
                    setFalilInfo(operationResult, personNumber + '-' + personName + ":" + errorMessage);
                }
            }
        }
    }

    private OperationResult beforeSave(DynamicObject appRemReg) {
        // The result starts as successful and is only flipped by the left-employee check; the
        // remaining steps just fill fields.
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        DynamicObject employee = appRemReg.getDynamicObject("employee");
        if (employee != null) {
            long employeeId = employee.getLong("id");
            // checkLeavePerson returns false for a supplementary record of a leaver, so such bills
            // skip this rejection.
            if (checkLeavePerson(employeeId, appRemReg)) {
                String errorMessage = ResManager
                        .loadKDString("人员已离职，无法提交任免登记单。", "AppRemRegOperateService_4", "sihc-soecadm-business", new Object[0]);
                setFalilInfo(operationResult, errorMessage);
                return operationResult;
            }
        }
        String appremMethod = appRemReg.getString("appremmethod");
        // Method "0" with removal of the current main post makes the first appointment row a
        // full-time main post, so the person keeps a main post. With no appointment row yet,
        // nothing is set.
        if ("0".equals(appremMethod) && rEntryEntityContainsMainRem(appRemReg)) {
            DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
            if (!aEntryEntity.isEmpty()) {
                aEntryEntity.get(0).set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
                aEntryEntity.get(0).set("isamainpost", "1");
            }
        }
        // The affairs type is recomputed on every save from the current entries rather than
        // trusted from the form.
        appRemReg.set("affairstype", APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg));

        // Position names are built before the current-post rows are rebuilt, so they use the
        // entries as entered on the form.
        generateAppRemPosName(appRemReg);

        // Authority orgs come from AuthOrgService for this bill; when it returns none the existing
        // authority rows are kept.
        setAuthOrgInfo(appRemReg);

        // Rebuilds the current-post entry ientryentity from the employee's live relations, which
        // setChangeInfo later uses on submit.
        initEntryEntity(appRemReg);

        // Fills hrperson, cmpempout and depemp, which perCrossValidate and generateAppRemAffairs
        // read later.
        setPersonInfo(appRemReg);

        return operationResult;
    }
    private void afterSave(DynamicObject appRemReg) {
    }


    private OperationResult beforeSubmit(DynamicObject appRemReg) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        // Recomputed because the bill was reloaded after save and the value must match the entries
        // that are about to be mapped.
        appRemReg.set("affairstype", APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg));
        // A bill that already has an id may have child records and activity groups from an earlier
        // attempt; deleting them first keeps regeneration from creating duplicates.
        if (appRemReg.get("id") != null && appRemReg.getLong("id") != 0) {
            this.deleteAppRemAndGroupIns(appRemReg);
        }
        // Child records are generated before the checks because flowCheck evaluates the workflow
        // on those records.
        this.generateAppRemBills(appRemReg);

        // The change entry must be rebuilt before mainSubmitCheck, since appRemCheck and
        // outsidersCheck count main posts in centryentity.
        setChangeInfo(appRemReg);
        //主体任免登记单表单校验
        if (this.mainSubmitCheck(appRemReg, operationResult)) {
            return operationResult;
        }
        if (this.perCrossValidate(appRemReg, operationResult)) {
            return operationResult;
        }
        long billId = appRemReg.getLong("id");
        String appRemType = appRemReg.getString("appremtype");
        // Reads the child records that generateAppRemBills just inserted for this bill.
        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(billId);

        // On failure flowCheck has already deleted these child records, so nothing else needs
        // undoing here.
        if (this.flowCheck(billId, appRemInfos, operationResult)) {
            return operationResult;
        }
        List<DynamicObject> dynObjs = Arrays.stream(appRemInfos).collect(Collectors.toList());

        // Activity groups are created only after every record passed flowCheck.
        this.generateActivityHandle(dynObjs);

        // Set in memory only; invokeSubmit's platform submit persists it together with the other
        // changes below.
        appRemReg.set("appremstatus", AppRemStatusEnum.APPREM_ONGOING.getKey());
        // A missing isacrpersonnel value counts as "0", so movestatus stays unchanged.
        String isAcrPer = appRemReg.get("isacrpersonnel") != null ? appRemReg.getString("isacrpersonnel") : "0";

        if ("1".equals(isAcrPer)) {
            appRemReg.set("movestatus", "A");
        }
        // Type "1" only appoints (generateAppRemBills maps only appointments for it), so leftover
        // removal rows and the removal position name are cleared before the submit saves them.
        if ("1".equals(appRemType)) {
            DynamicObjectCollection rEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
            rEntryEntity.clear();
            appRemReg.set("rpositionname", null);
        }
        return operationResult;
    }

    //校验rEntryEntity中是否含有拟免的主任职
    private boolean rEntryEntityContainsMainRem(DynamicObject appRemReg) {
        // Only type "0" bills can remove a main post while appointing, so other types return false
        // straight away.
        String appRemType = appRemReg.getString("appremtype");
        if (!"0".equals(appRemType)) {
            return false;
        }
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        // Returns true on the first row that is both a main post ("isrmainpost" "1") and marked
        // for removal ("isremjob" "1"); an empty entry gives false.
        for (DynamicObject entry : iEntryEntity) {
            final String isrMainpost = entry.getString("isrmainpost");
            final String isRemJob = entry.getString("isremjob");
            if ("1".equals(isrMainpost) && "1".equals(isRemJob)) {
                return true;
            }
        }
        return false;
    }

    @ExcludeGeneratedReport
    private void afterSubmit(DynamicObject appRemReg) {
        // 任免登记单通过,生成任免事务单
        List<AppRemAffairs> appRemAffairsList = generateAppRemAffairs(appRemReg);
        AppRemAffairsService appremAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        //任免事务单保存
        DynamicObject[] bills = appremAffairsService.saveBills(appRemAffairsList);
        //任免事务单提交前获取Id及dynamicObject
        List<Long> affairsBillId = Arrays.stream(bills).map(affBill -> affBill.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", affairsBillId);
        // The saved bills are queried again by id so the change notice receives the persisted
        // objects.
        DynamicObject[] appRemAffairsBill = appremAffairsService.queryBills(new QFilter[]{qFilter});

        PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
        perAffAppService.personChangeNotice(appRemAffairsBill);

        // 对动议预约进行办理活动集合操作
        motionPreHandler(appRemReg);
    }

    @ExcludeGeneratedReport
    private void setPersonInfo(DynamicObject appRemReg) {
        DynamicObject perDynObj = appRemReg.getDynamicObject("employee");
        // Without an employee nothing is set, so hrperson and the other references keep their
        // previous values.
        if (perDynObj != null) {
            long employeeId = perDynObj.getLong("id");
            // The employee map is read without a null check and its "person_id" is stored as the
            // bill's hrperson.
            Map<String, Object> employee = PersonExternalService.getEmployee(employeeId);
            Long personId = (Long) employee.get("person_id");
            appRemReg.set("hrperson", personId);
            Map<String, Object> primaryEmp = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
            // With no primary post relation the method returns after setting hrperson, so
            // cmpempout and depemp keep whatever they held before.
            if (HRMapUtils.isEmpty(primaryEmp)) {
                return;
            }
            Long cmpEmpId = (Long) primaryEmp.get("cmpemp_id");
            Long depEmpId = (Long) primaryEmp.get("depemp_id");
            appRemReg.set("cmpempout", cmpEmpId);
            appRemReg.set("depemp", depEmpId);
        }
    }


    /**
     * 动议预约办理活动集合操作方法
     *
     * @param appRemRegObj 任免登记单
     */
    @ExcludeGeneratedReport
    public void motionPreHandler(DynamicObject appRemRegObj) {
        // 动议是否管理
        String motionManage = appRemRegObj.getString("motionmanage");
        // 管理动议则执行
        if (HRStringUtils.equals(motionManage, "1")) {
            // 动议预约
            DynamicObject motionPre = appRemRegObj.getDynamicObject("motionpre");
            // 若为空，直接return
            if (HRObjectUtils.isEmpty(motionPre)) {
                return;
            }

            //动议预约id
            Long motionPreId = motionPre.getLong("id");
            // The full motion pre record is loaded by id, since the reference on the bill may not
            // carry all fields that activityHandle reads.
            MotionPreQueryService motionPreQueryService = new MotionPreQueryService();
            DynamicObject motionPreDyn =
                    motionPreQueryService.queryDynamicObjectByFilter(new QFilter("id", "=", motionPreId));

            // 查询人员征求意见
            DemRecPreQueryService demRecPreQueryService = new DemRecPreQueryService();
            // Only an opinion record of this motion with demrecstatus "B" is taken; if none
            // matches, the demrec activity is skipped below.
            QFilter idFilter = new QFilter("motionid", "=", motionPreId);
            idFilter.and("demrecstatus", "=", "B");
            DynamicObject demRecPre = demRecPreQueryService.queryDynamicObjectByFilter(idFilter);


            // Finds the child records generated for this registration; only the first one receives
            // the motion and demrec activities.
            QFilter qFilter = new QFilter("appremregid", "=", appRemRegObj.getLong("id"));
            List<DynamicObject> appRemList = CommonRepository
                    .selectByFilter(qFilter.toArray(), "soecadm_apprem");
            // 得到任免id
            if (!appRemList.isEmpty()) {
                Long appRemId = appRemList.get(0).getLong("id");
                //插入动议预约
                AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory
                        .getService("soecadm_motion");
                // The activity bill is assembled for the child record id with zero values for the
                // remaining arguments, then handled against the loaded motion pre.
                DynamicObject motion = service.assembleActivityBill(appRemId, 0L, 0L, 0);
                PreDomainService.activityHandle(motion, motionPreDyn);

                // 若demRecPre存在，则插入人员征求意见，否则不插入
                if (!HRObjectUtils.isEmpty(demRecPre)) {
                    AbstractActivityBillCommonService demrecService = ActivityBillCommonServiceFactory
                            .getService("soecadm_demrec");
                    DynamicObject demrec = demrecService.assembleActivityBill(appRemId, 0L, 0L, 0);
                    PreDomainService.activityHandle(demrec, demRecPre);
                }
            }
        }
    }

    @ExcludeGeneratedReport
    private void setChangeInfo(DynamicObject appRemReg) {
        // The removal entry's row type is reused for every temporary row below, so current posts
        // and appointments can be read with the same "r" field names.
        DynamicObjectCollection dEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("ientryentity");
        //变更后的任职集合
        DynamicObjectCollection takeEntryCollection = new DynamicObjectCollection();
        String appRemType = appRemReg.getString("appremtype");
        List<Long> empPosOrgRelIds = Lists.newArrayListWithCapacity(16);
        // For types "0" and "2" the removal rows that are not marked for removal stay in the
        // result, and every removal row's relation id is remembered whether it is removed or kept.
        if (("0".equals(appRemType) || "2".equals(appRemType))) {
            for (DynamicObject dynamicObject : dEntryEntity) {
                //未拟免的任职保留
                if (!HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                    takeEntryCollection.add(dynamicObject);
                }
                Long rempposorgrelid = dynamicObject.getLong("rempposorgrelid");
                empPosOrgRelIds.add(rempposorgrelid);
            }
        }
        //现任职中不在拟免分录的任职
        for (DynamicObject iEntry : iEntryEntity) {
            long iempposorgrelid = iEntry.getLong("iempposorgrelid");
            //存在的跳过
            if (empPosOrgRelIds.contains(iempposorgrelid)) {
                continue;
            }
            DynamicObject dynamicObject = new DynamicObject(dEntryEntity.getDynamicObjectType());
            dynamicObject.set("rcompany", iEntry.get("icompany"));
            dynamicObject.set("rorg", iEntry.get("iorg"));
            dynamicObject.set("rposition", iEntry.get("iposition"));
            dynamicObject.set("rstposition", iEntry.get("istposition"));
            dynamicObject.set("rjob", iEntry.get("ijob"));
            dynamicObject.set("rpostype", iEntry.get("ipostype"));
            dynamicObject.set("isrmainpost", iEntry.get("isimainpost"));
            dynamicObject.set("rpostpattern", iEntry.get("ipostpattern"));
            takeEntryCollection.add(dynamicObject);
        }
        List<DynamicObject> changedDyn = Lists.newArrayListWithCapacity(16);
        // For types "0" and "1" each appointment row with a company becomes a result row; its post
        // pattern comes from the header field apostpattern, not from the row.
        if ("0".equals(appRemType) || "1".equals(appRemType)) {
            DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
            for (int index = 0; index < aEntryEntity.size(); index++) {
                DynamicObject dynamicObject = new DynamicObject(dEntryEntity.getDynamicObjectType());
                //拟任职信息
                if (aEntryEntity.get(index).get("acompany") != null) {
                    dynamicObject.set("rcompany", aEntryEntity.get(index).get("acompany"));
                    dynamicObject.set("rorg", aEntryEntity.get(index).get("aorg"));
                    dynamicObject.set("rposition", aEntryEntity.get(index).get("aposition"));
                    dynamicObject.set("rstposition", aEntryEntity.get(index).get("astposition"));
                    dynamicObject.set("rjob", aEntryEntity.get(index).get("ajob"));
                    dynamicObject.set("rpostype", aEntryEntity.get(index).get("apostype"));
                    dynamicObject.set("isrmainpost", aEntryEntity.get(index).get("isamainpost"));
                    dynamicObject.set("rappointtype", aEntryEntity.get(index).get("aappointtype"));
                    dynamicObject.set("rapptreasongroup", aEntryEntity.get(index).get("aapptreasongroup"));
                    dynamicObject.set("rpostpattern", appRemReg.get("apostpattern"));

                    String isMainPost = (String) aEntryEntity.get(index).get("isamainpost");
                    //若拟任主任职，原有主任职暂置为非主任职，生成变更分录后恢复
                    if (HRStringUtils.equals("1", isMainPost) && "1".equals(appRemType)) {
                        // changedDyn holds the rows demoted here so they can be set back to main
                        // post once centryentity is built; they stay in the result as non-main
                        // rows.
                        changedDyn = takeEntryCollection.stream()
                                .filter(dyn -> HRStringUtils.equals("1", dyn.getString("isrmainpost")))
                                .collect(Collectors.toList());
                        takeEntryCollection.stream()
                                .filter(dyn -> HRStringUtils.equals("1", dyn.getString("isrmainpost")))
                                .forEach(dyn -> dyn.set("isrmainpost", "0"));
                    }
                    takeEntryCollection.add(dynamicObject);
                }
            }
        }
        // When no row is left, centryentity keeps its previous content instead of being cleared.
        if (takeEntryCollection.isEmpty()) {
            return;
        }
        DynamicObjectCollection cEntry = appRemReg.getDynamicObjectCollection("centryentity");
        //重新构造集合
        cEntry.clear();
        DynamicObjectType dynamicObjectType = cEntry.getDynamicObjectType();
        for (int index = 0; index < takeEntryCollection.size(); index++) {
            final DynamicObject entry = new DynamicObject(dynamicObjectType);
            // Reference fields are read through their ".id" path, so the change rows store plain
            // ids.
            entry.set("ccompany", takeEntryCollection.get(index).get("rcompany.id"));
            entry.set("corg", takeEntryCollection.get(index).get("rorg.id"));
            entry.set("cpostpattern", takeEntryCollection.get(index).get("rpostpattern"));
            entry.set("cposition", takeEntryCollection.get(index).get("rposition.id"));
            entry.set("cstposition", takeEntryCollection.get(index).get("rstposition.id"));
            entry.set("cjob", takeEntryCollection.get(index).get("rjob.id"));
            entry.set("cpostype", takeEntryCollection.get(index).get("rpostype.id"));
            entry.set("iscmainpost", takeEntryCollection.get(index).getString("isrmainpost"));
            cEntry.add(entry);
        }
        // Restores the main-post flag on the rows demoted for type "1", after the change rows were
        // written with the demoted value.
        for (DynamicObject dynamicObject : changedDyn) {
            dynamicObject.set("isrmainpost", "1");
        }
    }

    /**
     * 根据任免类型生成任免子单
     *
     * @param appRemReg 任免单
     */
    @ExcludeGeneratedReport
    private void generateAppRemBills(DynamicObject appRemReg) {
        String appRemType = appRemReg.getString("appremtype");
        // Type "0" runs the removal mapping and then the appointment mapping, "1" only the
        // appointment mapping and "2" only the removal mapping; any other value generates no child
        // records.
        if ("0".equals(appRemType)) {
            this.mapRelHandle(appRemReg, MapNumEnum.REM_MAP.getCode());
            this.mapRelHandle(appRemReg, MapNumEnum.APPT_MAP.getCode());
        } else if ("1".equals(appRemType)) {
            this.mapRelHandle(appRemReg, MapNumEnum.APPT_MAP.getCode());
        } else if ("2".equals(appRemType)) {
            this.mapRelHandle(appRemReg, MapNumEnum.REM_MAP.getCode());
        }
    }

    /**
     * 删除原始数据
     *
     * @param dataEntity 任免登记单
     */
    private void deleteAppRemAndGroupIns(DynamicObject dataEntity) {
        Long appRemRegId = dataEntity.getLong("id");
        // Both deletions use the registration id: first the generated child records, then the
        // activity group instances.
        APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(appRemRegId);
        activityGroupInsCommonService.deleteActivityGroupInsById(appRemRegId);
    }

    @ExcludeGeneratedReport
    private void initEntryEntity(DynamicObject appRemReg) {
        DynamicObject employee = appRemReg.getDynamicObject("employee");
        // Without an employee the current-post entry is left as it was.
        if (employee == null) {
            return;
        }
        long employeeId = employee.getLong("id");
        List<Map<String, Object>> listEmpposorgrels = PersonDomainService.getListEmpposorgrels(employeeId);

        // Sorting also drops relations that are neither primary nor of post type INT_ONETHOONE or
        // INT_ONETHOTWE.
        listEmpposorgrels = empSorted(listEmpposorgrels);

        // An empty sorted list returns before the entry is cleared, so old ientryentity rows
        // remain.
        if (ObjectUtils.isEmpty(listEmpposorgrels)) {
            return;
        }
        List<Long> posTypeIdList = new ArrayList<>(10);
        for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
            Long posTypeId = (Long) listEmpposorgrel.get("postype_id");
            posTypeIdList.add(posTypeId);
        }
        // For cadres only relations that already have an appointment relation record are kept; for
        // other people existIds stays empty and is not used.
        boolean isCadre = PersonExternalService.isCadre(employeeId);
        List<Long> existIds;
        if (isCadre) {
            List<Long> empposrelIds =
                    listEmpposorgrels.stream().map(rel -> (Long) rel.get("id")).collect(Collectors.toList());
            DynamicObject[] appRemRels = AppRemHRPIService.getAppRemRelByEmpposrelIds(empposrelIds);
            existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("empposrel.id")).collect(Collectors.toList());

        } else {
            existIds = Lists.newArrayListWithCapacity(16);
        }
        // Only relations whose post type id appears in the list returned by getPosType are turned
        // into rows.
        List<Long> posTypes = PersonDomainService.getPosType(posTypeIdList);
        initIEntryEntity(listEmpposorgrels, existIds, isCadre, posTypes, appRemReg);
    }

    @ExcludeGeneratedReport
    private void initIEntryEntity(List<Map<String, Object>> listEmpposorgrels,
                                  List<Long> existIds,
                                  boolean isCadre,
                                  List<Long> posTypes,
                                  DynamicObject appRemReg) {
        LOG.info("AppRemEntry.initIEntryEntity.listEmpposorgrels.new:{}",
                listEmpposorgrels.size());
        DynamicObjectCollection iEntry = appRemReg.getDynamicObjectCollection("ientryentity");
        // The entry is cleared before rebuilding, so a cadre with no recorded relation ends with
        // an empty current-post entry.
        iEntry.clear();
        DynamicObjectType dynamicObjectType = iEntry.getDynamicObjectType();
        if (isCadre) {
            if (!existIds.isEmpty()) {
                // Keeps the order produced by empSorted: primary first, then the two non-primary
                // groups newest first.
                List<Map<String, Object>> empposrelList = listEmpposorgrels.stream()
                        .filter(rel -> existIds.contains((Long) rel.get("id")))
                        .filter(rel -> posTypes.contains((Long) rel.get("postype_id")))
                        .collect(Collectors.toList());
                for (Map<String, Object> empposrel : empposrelList) {
                    DynamicObject entry = new DynamicObject(dynamicObjectType);
                    this.setIEntryEntityValue(empposrel, entry);
                    iEntry.add(entry);
                }
            }
        } else {
            // Non-cadres are filtered by post type alone.
            List<Map<String, Object>> empposrelList = listEmpposorgrels.stream()
                .filter(rel -> posTypes.contains((Long) rel.get("postype_id"))).collect(
                    Collectors.toList());
            for (Map<String, Object> empposrel : empposrelList) {
                DynamicObject entry = new DynamicObject(dynamicObjectType);
                this.setIEntryEntityValue(empposrel, entry);
                iEntry.add(entry);
            }
        }
    }

    private void setIEntryEntityValue(Map<String, Object> empposrel, DynamicObject entry) {
        Long companyId = (Long) empposrel.get("company_id");
        entry.set("icompany", companyId);
        Long adminOrgId = (Long) empposrel.get("adminorg_id");
        entry.set("iorg", adminOrgId);
        // apositiontype decides which single field is filled: iposition, istposition or ijob; a
        // value matching none of the three patterns leaves all three empty.
        String aPositionType = (String) empposrel.get("apositiontype");
        entry.set("ipostpattern", aPositionType);
        if (HRStringUtils.equals(aPositionType, PostPatterEnum.POSITION.getNumber())) {
            Long positionId = (Long) empposrel.get("position_id");
            entry.set("iposition", positionId);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.STDPOSITION.getNumber())) {
            Long stdPositionId = (Long) empposrel.get("stdposition_id");
            entry.set("istposition", stdPositionId);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.JOB.getNumber())) {
            Long jobId = (Long) empposrel.get("job_id");
            entry.set("ijob", jobId);
        }
        Long posType = (Long) empposrel.get("postype_id");
        entry.set("ipostype", posType);
        String isPrimary = (String) empposrel.get("isprimary");
        entry.set("isimainpost", isPrimary);
        Long depEmpId = (Long) empposrel.get("depemp_id");
        entry.set("idepemp", depEmpId);
        // The relation id stored here is what setChangeInfo compares against rempposorgrelid to
        // skip posts already in the removal entry.
        entry.set("iempposorgrelid", empposrel.get("id"));
    }

    /**
     * Orders relations as primary rows in input order, then non-primary INT_ONETHOONE rows, then
     * non-primary INT_ONETHOTWE rows; each of the last two groups runs from the latest start date
     * to the earliest.
     */
    public List<Map<String, Object>> empSorted(List<Map<String, Object>> listEmpposorgrels) {

        List<Map<String, Object>> listEmpposorgrelsSorted = new ArrayList<>(10);
        List<Map<String, Object>> primaryList = new ArrayList<>(10);
        List<Map<String, Object>> fullTimeList = new ArrayList<>(10);
        List<Map<String, Object>> partTimeList = new ArrayList<>(10);

        for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
            LOG.info("empSorted listEmpposorgrel {}", SerializationUtils.toJsonString(listEmpposorgrel));
            String isPrimary = (String) listEmpposorgrel.get("isprimary");
            // A primary row lands only in primaryList because the other two groups also require
            // isprimary "0".
            if ("1".equals(isPrimary)) {
                primaryList.add(listEmpposorgrel);
            }
            Long posType = (Long) listEmpposorgrel.get("postype_id");
            // postype_id is unboxed through equals with no null guard, and rows matching neither
            // constant are dropped from the result.
            if (posType.equals(AppRemRegConstants.INT_ONETHOONE) && "0".equals(isPrimary)) {
                fullTimeList.add(listEmpposorgrel);
            } else if (posType.equals(AppRemRegConstants.INT_ONETHOTWE) && "0".equals(isPrimary)) {
                partTimeList.add(listEmpposorgrel);
            }
        }
        // A null start date is treated as the epoch, so after the reversal below such rows end up
        // last in their group.
        List<Map<String, Object>> fullTimeListSorted = fullTimeList.stream()
                .sorted(Comparator.comparing(emp -> (Date) (emp.get("startdate") == null ? new Date(0) : emp.get("startdate"))))
                .collect(Collectors.toList());
        // Ascending sort followed by reversal gives newest first. Example: start dates d1 < d2 <
        // d3 become d3, d2, d1, and rows with equal dates come out in reverse input order.
        Collections.reverse(fullTimeListSorted);
        List<Map<String, Object>> partTimeListSorted = partTimeList.stream()
                .sorted(Comparator.comparing(emp -> (Date) (emp.get("startdate") == null ? new Date(0) : emp.get("startdate"))))
                .collect(Collectors.toList());
        Collections.reverse(partTimeListSorted);
        listEmpposorgrelsSorted.addAll(primaryList);
        listEmpposorgrelsSorted.addAll(fullTimeListSorted);
        listEmpposorgrelsSorted.addAll(partTimeListSorted);

        return listEmpposorgrelsSorted;
    }

    /**
     * description: 生成任免事务单信息
     *
     * @param appRemRegObj : 任免登记单
     * @return : 任免事务单信息列表
     */
    @ExcludeGeneratedReport
    public List<AppRemAffairs> generateAppRemAffairs(DynamicObject appRemRegObj) {
        // Child records are read so each affairs record can be linked to the matching record
        // through ppointid.
        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(appRemRegObj.getLong("id"));
        DynamicObjectCollection rDynObjs = appRemRegObj.getDynamicObjectCollection("rentryentity");
        DynamicObjectCollection aDynObjs = appRemRegObj.getDynamicObjectCollection("aentryentity");
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(rDynObjs.size() + aDynObjs.size());
        // Rows without a department employment contribute null to this list; the header's depemp
        // is appended so appointment affairs can find their file too.
        List<Long> depEmpIds = rDynObjs.stream()
                .map(rDyn -> rDyn.getDynamicObject("rdepemp") != null ?
                        rDyn.getDynamicObject("rdepemp").getLong("id") : null)
                .collect(Collectors.toList());
        Long depEmpId = getId(appRemRegObj, "depemp");
        depEmpIds.add(depEmpId);
        // One query loads the personnel files for all collected department employment ids; the two
        // generators then pick their match from this array.
        DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
        for (DynamicObject rDynObj : rDynObjs) {
            // Only rows explicitly marked "0" are skipped, so a row with no isremjob value still
            // produces a removal affairs record.
            if ("0".equals(rDynObj.get("isremjob"))) {
                continue;
            }

            AppRemAffairs appRemRAffair = this.generateRemAffairs(appRemRegObj, appRemInfos, ermFileByDep, rDynObj);
            appRemAffairsList.add(appRemRAffair);
        }
        // Every appointment row produces an affairs record, with no flag filter.
        for (DynamicObject aDynObj : aDynObjs) {
            AppRemAffairs appRemAAffair = this.generateAppAffairs(appRemRegObj, appRemInfos, ermFileByDep, aDynObj);
            appRemAffairsList.add(appRemAAffair);
        }
        return appRemAffairsList;
    }

    /**
     * 生成办理活动集合
     *
     * @param appDisExamples 任免信息
     */
    @ExcludeGeneratedReport
    private void generateActivityHandle(List<DynamicObject> appDisExamples) {
        // Records that already have an activity group instance are skipped, so a repeated call
        // adds nothing.
        for (DynamicObject appDisExample : appDisExamples) {
            long billId = appDisExample.getLong("id");
            DynamicObject activityInstance = activityGroupInsCommonService.queryActivityGroupInsById(billId);
            if (HRObjectUtils.isEmpty(activityInstance)) {
                Map<String, Object> resultMap = workFlowExternalService
                        .getActivitySchemeFromWorkflow(appDisExample,
                                "id,actschemeentry.activity,actinfo.actbizobj,"
                                        + "actinfo.sla");

                // The scheme id is read from "data" without a check; flowCheck ran first and
                // failed the submit whenever this same lookup returned an empty map.
                long schemeId = ((DynamicObject) resultMap.get("data")).getLong("id");
                activityGroupInsCommonService
                        .generateActivityGroupIns(billId, schemeId, appDisExample, null);
            }
        }
    }

    /**
     * 按映射关系生成并插入任免子单
     *
     * @param posChgObj 任免主单对象
     * @param mapNumber 映射关系编码
     */
    public void mapRelHandle(DynamicObject posChgObj, String mapNumber) {
        // The mapping service is asked for target objects built from this bill's id under the
        // given mapping code.
        ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(mapNumber, posChgObj.getLong("id"));
        // A failed mapping response or an empty result is ignored without an error, so the bill
        // simply gets no child records of that kind.
        if (!dto.getSuccess()) {
            return;
        }
        List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
        if (CollectionUtils.isEmpty(tgtFormObjPairList)) {
            return;
        }
        // Each pair carries an entity name on the left and the objects to insert under it on the
        // right.
        tgtFormObjPairList.forEach(pair -> commonDomainService.insertDynamicObject(pair.getRight(), pair.getLeft()));
    }

    @ExcludeGeneratedReport
    private void generateAppRemPosName(DynamicObject appRemReg) {
        String appRemType = appRemReg.getString("appremtype");
        // Every type except "2" computes the appointment position name, so type "0" ends with both
        // names set.
        if (!"2".equals(appRemType)) {
            String aPositionNameStr = APP_REM_REG_FORM_SERVICE
                    .generatePositionName(appRemReg, "aentryentity");
            // If no name can be built from the rows, the first appointment row's cadre category
            // name is used; with no rows or no category the field is set to null or empty.
            if (HRStringUtils.isEmpty(aPositionNameStr)) {
                DynamicObjectCollection collection = appRemReg
                        .getDynamicObjectCollection("aentryentity");
                if (collection != null && !collection.isEmpty()) {
                    DynamicObject positionEntry = collection.get(0);
                    DynamicObject cadreCategory = positionEntry.getDynamicObject("acadrecategory");
                    if (cadreCategory != null) {
                        aPositionNameStr = cadreCategory.getString("name");
                    }
                }
            }
            appRemReg.set("apositionname", aPositionNameStr);
            // Type "1" only appoints, so a removal name left over from earlier edits is cleared.
            if ("1".equals(appRemType)) {
                appRemReg.set("rpositionname", null);
            }

        }
        // Every type except "1" computes the removal position name from the removal entry, and
        // type "2" clears the appointment name.
        if (!"1".equals(appRemType)) {
            String rPositionName = APP_REM_REG_FORM_SERVICE
                    .generatePositionName(appRemReg, "rentryentity");
            appRemReg.set("rpositionname", rPositionName);
            if ("2".equals(appRemType)) {
                appRemReg.set("apositionname", null);
            }

        }

    }

    @ExcludeGeneratedReport
    private void setAuthOrgInfo(DynamicObject appRemReg) {
        AuthOrgService authOrgService = new AuthOrgService();
        Set<Long> appRemRegAuthOrg = authOrgService.getAppRemRegAuthOrgs(appRemReg);
        // With no authority orgs the method returns before clearing, so existing authority rows
        // stay.
        if (CollectionUtils.isEmpty(appRemRegAuthOrg)) {
            return;
        }
        List<Long> authOrgs = new ArrayList<>(appRemRegAuthOrg.size());
        authOrgs.addAll(appRemRegAuthOrg);
        DynamicObjectCollection authorityEntry =
                appRemReg.getDynamicObjectCollection("authorityentry");
        // The authority entry is replaced with one row per org, in the set's iteration order.
        authorityEntry.clear();
        if (!authOrgs.isEmpty()) {
            DynamicObjectType dynamicObjectType = authorityEntry.getDynamicObjectType();
            for (Long authOrg : authOrgs) {
                DynamicObject entry = new DynamicObject(dynamicObjectType);
                entry.set("authorg", authOrg);
                authorityEntry.add(entry);
            }
        }
    }

    @ExcludeGeneratedReport
    private AppRemAffairs generateRemAffairs(DynamicObject appRemRegObj,
                                             DynamicObject[] appRemInfos,
                                             DynamicObject[] ermFileByDep,
                                             DynamicObject rDynObj) {
        AppRemAffairs appRemRAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder builder = AppRemAffairsPersonInfo.builder();

        // Base info is shared with generateAppAffairs; the org reference is read without a null
        // check, so the header org must be set.
        affairsBaseInfo.billNo(appRemRegObj.getString("billno"));
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.appremstatus(AppRemStatusEnum.APPREM_ONGOING.getKey());
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        // A file matches when its depemp equals this removal row's rdepemp; if several match, the
        // last one sets the file id, file type and cmpempout.
        for (DynamicObject dynObj : ermFileByDep) {
            if (dynObj.getDynamicObject("depemp") != null
                    && rDynObj.getDynamicObject("rdepemp") != null
                    && dynObj.getDynamicObject("depemp").getLong("id")
                    == rDynObj.getDynamicObject("rdepemp").getLong("id")) {
                affairsBaseInfo.ermanfileid(dynObj.getLong("id"));
                affairsBaseInfo.filetype(dynObj.getDynamicObject("filetype") != null
                        ? dynObj.getDynamicObject("filetype").getLong("id") : null);
                builder.cmpempout(dynObj.getDynamicObject("cmpemp") != null ? dynObj
                    .getDynamicObject("cmpemp").getLong("id") : null);
            }
        }
        String type = appRemRegObj.getString("affairstype");
        // Affairs type "0" gives ACTION_REM_SEPARATE regardless of the row; otherwise a main-post
        // row gives ACTION_APPREM and any other row ACTION_REM.
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId());
        } else if ("1".equals(rDynObj.get("isrmainpost"))) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM.getChgActionId());
        }

        // A post type whose category id equals INT_ONETHOTWE overrides the file type taken from
        // the personnel file with that constant.
        if (rDynObj.getDynamicObject("rpostype") != null && rDynObj
                .getDynamicObject("rpostype")
                .getLong("postcategory.id") == INT_ONETHOTWE) {
            affairsBaseInfo.filetype(INT_ONETHOTWE);
        }

        affairsBaseInfo.source(AppRemAffairsSourceEnum.REMOVE);
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemRAffair.setBaseInfo(affBaseBuild);

        builder.hrperson(this.getId(appRemRegObj, "hrperson"));
        builder.employee(this.getId(appRemRegObj, "employee"));
        // For removals the department employment comes from the row's own rdepemp, not from the
        // header.
        AppRemAffairsPersonInfo affPerBuild = builder.depemp(this.getId(rDynObj, "rdepemp"))
                .build();
        appRemRAffair.setPersonInfo(affPerBuild);

        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo
                .builder(AppRemTypeEnum.REMOVE);
        remBuilder.company(rDynObj.getDynamicObject("rcompany") != null ? rDynObj
                .getDynamicObject("rcompany").getLong("id") : null);

        remBuilder.department(rDynObj.getDynamicObject("rorg") != null ? rDynObj
                .getDynamicObject("rorg").getLong("id") : null);

        remBuilder.postpattern(rDynObj.getString("rpostpattern"));
        remBuilder.stposition(rDynObj.getDynamicObject("rstposition") != null ? rDynObj
                .getDynamicObject("rstposition").getLong("id") : null);

        remBuilder.position(rDynObj.getDynamicObject("rposition") != null ? rDynObj
                .getDynamicObject("rposition").getLong("id") : null);

        remBuilder.job(rDynObj.getDynamicObject("rjob") != null ? rDynObj
                .getDynamicObject("rjob").getLong("id") : null);

        remBuilder.postype(rDynObj.getDynamicObject("rpostype") != null ? rDynObj
                .getDynamicObject("rpostype").getLong("id") : null);

        remBuilder.appointtype(rDynObj.getDynamicObject("rappointtype") != null ? rDynObj
                .getDynamicObject("rappointtype").getLong("id") : null);

        remBuilder.apptreasongroup(rDynObj.getDynamicObject("rapptreasongroup") != null ? rDynObj
                .getDynamicObject("rapptreasongroup").getLong("id") : null);
        remBuilder.remCadreCategory(rDynObj.getDynamicObject("rcadrecategory") != null ? rDynObj
                .getDynamicObject("rcadrecategory").getLong("id") : null);

        // ppointid is the child record whose appremregentid equals this row's id; if several
        // match, the last one wins, and if none match it is left unset.
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == rDynObj.getLong("id")) {
                remBuilder.ppointid(dynObj.getLong("id"));
            }
        }

        AppRemAffairsPositionInfo affRPosBuild = remBuilder.isamainpost(rDynObj.getString("isrmainpost")).build();
        appRemRAffair.setRemoveInfo(affRPosBuild);
        return appRemRAffair;
    }

    @ExcludeGeneratedReport
    private AppRemAffairs generateAppAffairs(DynamicObject appRemRegObj,
                                             DynamicObject[] appRemInfos,
                                             DynamicObject[] ermFileByDep,
                                             DynamicObject aDynObj) {
        AppRemAffairs appRemAAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder builder = AppRemAffairsPersonInfo.builder();
        affairsBaseInfo.billNo(appRemRegObj.getString("billno"));
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.appremstatus(AppRemStatusEnum.APPREM_ONGOING.getKey());
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        // Appointments are matched to a personnel file through the header's depemp, since a new
        // post has no department employment of its own yet.
        Long appRemDepEmpId = this.getId(appRemRegObj, "depemp");
        for (DynamicObject dynObj : ermFileByDep) {
            Long depempId = this.getId(dynObj, "depemp");
            if (depempId != null && depempId.equals(appRemDepEmpId)) {
                affairsBaseInfo.ermanfileid(dynObj.getLong("id"));
                affairsBaseInfo.filetype(dynObj.getDynamicObject("filetype") != null
                        ? dynObj.getDynamicObject("filetype").getLong("id") : null);
                builder.cmpempout(dynObj.getDynamicObject("cmpemp") != null ? dynObj
                    .getDynamicObject("cmpemp").getLong("id") : null);
            }
        }
        String type = appRemRegObj.getString("affairstype");
        // Same branching as for removals, with the appointment actions: ACTION_APP_SEPARATE for
        // type "0", ACTION_APPREM for a main post, ACTION_APP otherwise.
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId());
        } else if ("1".equals(aDynObj.get("isamainpost"))) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP.getChgActionId());
        }
        if (aDynObj.getDynamicObject("apostype") != null) {
            LOG.info("AppRemReg.afterDoOperation.postcategory.id:{}",
                    aDynObj.getDynamicObject("apostype").get("postcategory.id"));
        }
        // As in generateRemAffairs, a post category equal to INT_ONETHOTWE sets the file type to
        // that constant.
        if (aDynObj.getDynamicObject("apostype") != null
                && aDynObj.getDynamicObject("apostype")
                .getLong("postcategory.id") == INT_ONETHOTWE) {
            affairsBaseInfo.filetype(INT_ONETHOTWE);
        }

        affairsBaseInfo.source(AppRemAffairsSourceEnum.APPOINT);
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemAAffair.setBaseInfo(affBaseBuild);

        builder.hrperson(this.getId(appRemRegObj, "hrperson"));
        builder.employee(this.getId(appRemRegObj, "employee"));
        AppRemAffairsPersonInfo affPerBuild = builder.depemp(this.getId(appRemRegObj, "depemp"))
                .build();
        appRemAAffair.setPersonInfo(affPerBuild);


        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo
                .builder(AppRemTypeEnum.APPOINT);
        remBuilder.company(aDynObj.getDynamicObject("acompany") != null ? aDynObj
                .getDynamicObject("acompany").getLong("id") : null);
        remBuilder.department(aDynObj.getDynamicObject("aorg") != null ? aDynObj
                .getDynamicObject("aorg").getLong("id") : null);

        // The post pattern of an appointment comes from the header field apostpattern.
        remBuilder.postpattern(appRemRegObj.getString("apostpattern"));
        remBuilder.stposition(aDynObj.getDynamicObject("astposition") != null ? aDynObj
                .getDynamicObject("astposition").getLong("id") : null);

        // With pattern "1" aposition is read as a reference and its id taken; otherwise the field
        // is read directly as a long value.
        if ("1".equals(appRemRegObj.getString("apostpattern"))) {
            remBuilder.position(aDynObj.getDynamicObject("aposition") != null ? aDynObj
                    .getDynamicObject("aposition").getLong("id") : null);
        } else {
            remBuilder.position(aDynObj.get("aposition") != null ? aDynObj
                    .getLong("aposition") : null);
        }


        remBuilder.job(aDynObj.getDynamicObject("ajob") != null ? aDynObj
                .getDynamicObject("ajob").getLong("id") : null);

        remBuilder.postype(aDynObj.getDynamicObject("apostype") != null ? aDynObj
                .getDynamicObject("apostype").getLong("id") : null);

        remBuilder.appointtype(aDynObj.getDynamicObject("aappointtype") != null ? aDynObj
                .getDynamicObject("aappointtype").getLong("id") : null);

        remBuilder.apptreasongroup(aDynObj.getDynamicObject("aapptreasongroup") != null ? aDynObj
                .getDynamicObject("aapptreasongroup").getLong("id") : null);


        // Links the affairs record to the child record generated for this appointment row, matched
        // on appremregentid; the last match wins.
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == aDynObj.getLong("id")) {
                remBuilder.ppointid(dynObj.getLong("id"));
            }
        }

        remBuilder.joblevel(aDynObj.getDynamicObject("ajoblevel") != null ? aDynObj
                .getDynamicObject("ajoblevel").getLong("id") : null);
        remBuilder.jobgrade(aDynObj.getDynamicObject("ajobgrade") != null ? aDynObj
                .getDynamicObject("ajobgrade").getLong("id") : null);
        remBuilder.appCadreCategory(aDynObj.getDynamicObject("acadrecategory") != null ? aDynObj
            .getDynamicObject("acadrecategory").getLong("id") : null);

        AppRemAffairsPositionInfo affPosBuild = remBuilder.isamainpost(aDynObj.getString("isamainpost")).build();
        appRemAAffair.setAppointInfo(affPosBuild);
        return appRemAAffair;
    }


    /**
     * 校验人员是否已离职
     *
     * @param employeeId 员工id
     * @param appRemReg  界面实体
     */
    @ExcludeGeneratedReport
    private boolean checkLeavePerson(Long employeeId, DynamicObject appRemReg) {
        // A bill flagged both as a supplementary record and as a supplementary record for a leaver
        // is never treated as left.
        boolean isAddRecord = appRemReg.getBoolean("isaddrecord");
        boolean isleaveAddRecord = appRemReg.getBoolean("isleaveaddrecord");
        if (isAddRecord && isleaveAddRecord) {
            return false;
        } else {
            // Same hrpi status call as the batch validator, with a single-id list; a false status
            // means left, and a missing map means not left.
            Map employeeStatusMap = (Map) HRMServiceHelper
                    .invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus",
                            new Object[]{Collections.singletonList(employeeId), "employee"});
            if (employeeStatusMap != null) {
                return !(Boolean) employeeStatusMap.get(employeeId);
            }
        }
        return false;
    }

    @ExcludeGeneratedReport
    public boolean mainSubmitCheck(DynamicObject dataEntity, IFormView view) {
        return mainSubmitCheck(dataEntity, view, null);
    }

    @ExcludeGeneratedReport
    private boolean mainSubmitCheck(DynamicObject dataEntity, OperationResult operationResult) {
        return mainSubmitCheck(dataEntity, null, operationResult);
    }

    /**
     * The public overload pairs pass either a view or a result and null for the other; the private
     * implementations report to whichever one is non-null.
     */
    public boolean perCrossValidate(DynamicObject dataEntity, IFormView view) {
        return perCrossValidate(dataEntity, view, null);
    }


    public boolean perCrossValidate(DynamicObject dataEntity, OperationResult operationResult) {
        return perCrossValidate(dataEntity, null, operationResult);
    }

    public boolean flowCheck(long billId, DynamicObject[] appRemInfos, OperationResult operationResult) {
        return flowCheck(billId, appRemInfos, null, operationResult);
    }

    public boolean flowCheck(long billId, DynamicObject[] appRemInfos, IFormView view) {
        return flowCheck(billId, appRemInfos, view, null);
    }

    private boolean flowCheck(long billId, DynamicObject[] appRemInfos, IFormView view, OperationResult operationResult) {
        boolean actFlag = false;
        boolean schFlag = false;
        // Each child record must start a workflow on "submit", resolve an activity scheme and
        // match at least one activity group; the loop stops at the first record that fails.
        for (DynamicObject appRemInfo : appRemInfos) {
            List<WFFlowElement> processElements = WorkflowServiceHelper
                    .getProcessElements(appRemInfo, "submit");
            // No process elements, or a null first element, means no workflow matched the record's
            // start conditions.
            if (CollectionUtils.isEmpty(processElements) || processElements.get(0) == null) {
                actFlag = true;
                break;
            }
            try {
                Map<String, Object> resultMap = AppRemRegOperateService.workFlowExternalService
                        .getActivitySchemeFromWorkflow(appRemInfo,
                                "id,actschemeentry.activity,actinfo.actbizobj,"
                                        + "actinfo.sla");
                // An empty scheme map and an empty activity group match both report the same
                // activity-group configuration message.
                if (MapUtils.isEmpty(resultMap)) {
                    schFlag = true;
                    break;
                }
                long schemeId = ((DynamicObject) resultMap.get("data")).getLong("id");
                ActivityGroupInsCommonService workFlowExternalService = ServiceFactory
                        .getService(ActivityGroupInsCommonService.class);
                List<Map<String, Object>> actGroup = workFlowExternalService
                        .mateActivityGroup(schemeId, appRemInfo);
                if (actGroup == null || actGroup.isEmpty()) {
                    schFlag = true;
                    break;
                }
            } catch (Exception exception) {
                String errorMessage = ResManager
                        .loadKDString("任免流程异常，请联系管理员。", "AppRemRegButtonPlugin_19", "sihc-soecadm-formplugin", new Object[0]);
                LOG.error("AppRemRegButtonPlugin.flowCheck error :", exception);
                setTipNotificationMessage(view, operationResult, errorMessage);
                APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
                return true;
            }
        }
        // Each failure path deletes the child records of this registration, so a rejected submit
        // leaves none behind. With no child records the loop does nothing and the check passes.
        if (actFlag) {
            String errorMessage = ResManager
                    .loadKDString("未匹配到任免流程，请检查任免流程的启动条件。",
                            "AppRemRegButtonPlugin_1",
                            "sihc-soecadm-formplugin", new Object[0]);
            setTipNotificationMessage(view, operationResult, errorMessage);
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }
        if (schFlag) {
            String errorMessage = ResManager
                    .loadKDString("未匹配到任免流程，请检查活动方案的“活动组”配置。",
                            "AppRemRegButtonPlugin_2",
                            "sihc-soecadm-formplugin", new Object[0]);
            setTipNotificationMessage(view, operationResult, errorMessage);
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }
        return false;
    }

    private boolean perCrossValidate(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        String perSource = dataEntity.getString("persource");
        // Only persource "0" is cross-validated, using the hrperson, cmpempout and depemp values
        // that setPersonInfo filled during save; other sources pass.
        if ("0".equals(perSource)) {
            DynamicObject perDynObj = dataEntity.getDynamicObject("employee");
            Long personId = this.getId(dataEntity, "hrperson");
            Long cmpEmpId = this.getId(dataEntity, "cmpempout");
            Long depEmpId = this.getId(dataEntity, "depemp");
            return APP_REM_REG_FORM_SERVICE.crossValidate(view, operationResult, perDynObj, personId, cmpEmpId, depEmpId);
        }
        return false;
    }

    public List<CrossValidateResDto> crossValidates(List<DynamicObject> employees) {

        List<CrossValidateParamDto> crossValidateParams = Lists.newArrayListWithCapacity(16);

        // Employees without a primary post relation are left out of the batch check entirely.
        for (DynamicObject employee : employees) {
            Long employeeId = employee.getLong("id");
            Map<String, Object> primaryEmp = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
            if (HRMapUtils.isEmpty(primaryEmp)) {
                continue;
            }
            Long cmpEmpId = (Long) primaryEmp.get("cmpemp_id");
            Long depEmpId = (Long) primaryEmp.get("depemp_id");
            Long personId = getId(employee, "person");

            CrossValidateParamDto crossValidateParamDto = new CrossValidateParamDto();
            // Ids are passed as strings, so a missing person, company or department id becomes the
            // text "null".
            crossValidateParamDto.setPersonId(String.valueOf(personId));
            crossValidateParamDto.setPersonName(employee.getDynamicObject("person").getString("name"));
            crossValidateParamDto.setEmployeeId(String.valueOf(employeeId));
            crossValidateParamDto.setManagingScopeId(String.valueOf(cmpEmpId));
            crossValidateParamDto.setDepEmpId(String.valueOf(depEmpId));
            crossValidateParamDto.setBillType(ResManager
                    .loadKDString("批量任免登记", "AppRemRegOperateService_3", "sihc-soecadm-business", new Object[0]));

            crossValidateParams.add(crossValidateParamDto);
        }

        // One overlap check runs for all collected employees and its results are returned
        // unchanged.
        return perAffAppService.personOverlapCheck(crossValidateParams);
    }

    private Long getId(DynamicObject dyn, String key) {
        // Accepts either a raw Long or a reference object; an empty value or any other type gives
        // null.
        Object object = dyn.get(key);
        if (HRObjectUtils.isEmpty(object)) {
            return null;
        }
        if (object instanceof Long) {
            return (Long) object;
        }
        if (object instanceof DynamicObject) {
            return ((DynamicObject) object).getLong("id");
        }
        return null;
    }

    @ExcludeGeneratedReport
    private boolean mainSubmitCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        String appRemType = dataEntity.getString("appremtype");

        // The motion pre duplicate check runs first for every type.
        if (this.motionPreCheck(dataEntity, view, operationResult)) {
            return true;
        }
        DynamicObjectCollection aEntryEntity = dataEntity.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
        // Counts removal rows marked for removal; the type checks need at least one for types "0"
        // and "2".
        int isRemJobNum = 0;
        for (DynamicObject dynamicObject : rEntryEntity) {
            //统计拟免职记录数
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                isRemJobNum++;
            }
        }

        // Types "0" and "1" go to their own checks; type "2" is checked inline below, and any
        // other value passes.
        if ("0".equals(appRemType)) {
            return this.appRemCheck(dataEntity, aEntryEntity, isRemJobNum, view, operationResult);
        } else if ("1".equals(appRemType)) {
            return this.appCheck(dataEntity, aEntryEntity, view, operationResult);
        } else if ("2".equals(appRemType)) {
            //1.必要信息的校验
            if (this.mustInputCheck(dataEntity, view, operationResult)) {
                return true;
            }
            // The employee reference is read without a null check, so a type "2" bill must have an
            // employee here.
            Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");
            Long appremregId = (Long) dataEntity.get("id");
            // Looks up other registrations of this employee, excluding this bill; more than one
            // always blocks.
            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, appremregId);
            if (result.length > 1) {
                this.showProAppRemErrorInfo(view, operationResult);
                return true;
            }
            if (result.length == 1) {
                DynamicObject appRemReg = result[0];
                String isAcrPersonnel = appRemReg.getString("isacrpersonnel");
                String appremtype = appRemReg.getString("appremtype");
                // A single other registration blocks unless it is a cross-management ("1")
                // appointment-only ("1") bill. In that case the block applies only when one of its
                // child records is a main post ("ismainpost" "1") with validstatus "0".
                if (HRStringUtils.equals(isAcrPersonnel, "0")
                        || HRStringUtils.equals(appremtype, "0")
                        || HRStringUtils.equals(appremtype, "2")) {
                    this.showProAppRemErrorInfo(view, operationResult);
                    return true;
                } else if (HRStringUtils.equals(isAcrPersonnel, "1")
                        && HRStringUtils.equals(appremtype, "1")) {
                    DynamicObject[] appRemInfos = ServiceFactory.getService(AppRemRegQueryService.class)
                            .getAppRemInfos(appRemReg.getLong("id"));
                    for (DynamicObject appRemInfo : appRemInfos) {
                        String validStatus = appRemInfo.getString("validstatus");
                        String isMainpost = appRemInfo.getString("ismainpost");
                        if (HRStringUtils.equals(validStatus, "0") && HRStringUtils
                                .equals(isMainpost, "1")) {
                            String errorMessage = ResManager.loadKDString("该人员存在待生效的“任职登记”，无法提交“免职登记”。",
                                    "AppRemRegButtonPlugin_18", "sihc-soecadm-formplugin", new Object[0]);
                            this.setErrorMessage(view, operationResult, errorMessage);
                            return true;
                        }
                    }
                }
            }
            if (isRemJobNum == 0) {
                String errorMessage = ResManager.loadKDString("请至少选择一个拟免职信息。", "AppRemRegButtonPlugin_10",
                        "sihc-soecadm-formplugin", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }

            // The cadre check comes last, after the entries and duplicates have passed.
            boolean isCadre = PersonExternalService.isCadre(appRemEmpId);
            if (!isCadre) {
                String errorMessage = ResManager.loadKDString("该人员非干部，无法提交“免职登记”。",
                        "AppRemRegOperateService_2", "sihc-soecadm-business", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        return false;
    }

    @ExcludeGeneratedReport
    private boolean motionPreCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        long appRemRegId = dataEntity.getLong("id");
        String motionManage = dataEntity.getString("motionmanage");
        // Nothing is checked unless motion management is "1" and both a motion pre and a candidate
        // person are chosen.
        if (HRStringUtils.equals(motionManage, "1")) {
            DynamicObject motionPre = dataEntity.getDynamicObject("motionpre");
            DynamicObject motionPrePosition = dataEntity.getDynamicObject("motpreposition");
            DynamicObject appremPerson = dataEntity.getDynamicObject("appremper");
            String appremType = dataEntity.getString("appremtype");
            // 未选择动议预约或任免人员时不校验
            if (HRObjectUtils.isEmpty(motionPre) || HRObjectUtils.isEmpty(appremPerson)) {
                return false;
            }

            Long motionPreId = motionPre.getLong("id");
            QFilter idFilter = new QFilter("motionpre", "=", motionPreId);
            // Candidates are other registrations with the same motion pre; this bill is excluded
            // by id.
            idFilter.and("id", "!=", appRemRegId);
            {
                String perSource = dataEntity.getString("persource");
                // 本单位内部人员
                if ("0".equals(perSource)) {
                    // Internal candidates are narrowed to the same employee when one is set;
                    // otherwise the filter matches any employee.
                    DynamicObject employee = dataEntity.getDynamicObject("employee");
                    if (employee != null) {
                        idFilter.and("employee", "=", employee.getLong("id"));
                    }
                } else {
                    // External candidates are narrowed to the outside person found by name and
                    // telephone; if none is found the filter is not narrowed by person.
                    outsidersCheck(dataEntity, view, operationResult);
                    String outPerName = dataEntity.getString("outpername");
                    String telephone = dataEntity.getString("telephone");
                    DynamicObject perDynObj = APP_REM_PERSON_EXTERNAL_SERVICE.queryOne(outPerName, telephone);
                    if (perDynObj != null) {
                        idFilter.and("appremper", "=", perDynObj.getLong("id"));
                    }
                }
            }
            // 非免职登记且未选择动议预约岗位时不校验
            if (HRObjectUtils.isEmpty(motionPrePosition) && !HRStringUtils.equals(appremType, "2")) {
                return false;
            }

            if (!HRStringUtils.equals(appremType, "2")) {
                Long motionPrePositionId = motionPrePosition.getLong("id");
                idFilter.and("motpreposition", "=", motionPrePositionId);
            }

            // A registration counts when appremstatus is "B", or when it is "C" and validstatus is
            // not "2". For example, another bill with the same motion pre, employee and position
            // in status "B" blocks this one.
            QFilter statusFilter = new QFilter("appremstatus", "=", "B");
            QFilter finishFilter = new QFilter("appremstatus", "=", "C");
            finishFilter.and("validstatus", "!=", "2");
            statusFilter.or(finishFilter);

            DynamicObject[] result = serviceHelper.query(new QFilter[]{idFilter, statusFilter});
            if (result.length > 0) {
                String errorMessage = ResManager
                    .loadKDString("此动议岗位，存在已生效的“任免登记”，无法重复提交。", "AppRemRegOperateService_0",
                        "sihc-soecadm-business", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        return false;
    }

    private boolean appRemCheck(DynamicObject dataEntity,
                                DynamicObjectCollection aEntryEntity,
                                int isRemJobNum,
                                IFormView view,
                                OperationResult operationResult) {
        //1.必要信息的校验
        if (this.mustInputCheck(dataEntity, view, operationResult)) {
            return true;
        }
        String appremMethod = dataEntity.getString("appremmethod");
        // The employee reference is read without a null check, after mustInputCheck has passed.
        Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");

        LOG.info("AppRemReg.mainSubmitCheck.check.appRemPerId:{}", appRemEmpId);
        // Any other registration in process for this employee blocks the submit.
        Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE
                .getPerAppRemEmpInfo(appRemEmpId, dataEntity.getLong("id"));
        if (perAppRemProInfo != null) {
            this.showProAppRemErrorInfo(view, operationResult);
            return true;
        }
        //2.任免数据的校验
        boolean isAddRecord = dataEntity.getBoolean("isaddrecord");
        // A supplementary record returns here, so it skips the main-post rules, the entry count
        // and the cadre check below.
        if (isAddRecord) {
            return false;
        }

        // Method "1" enforces main-post consistency on the change entry built by setChangeInfo: at
        // most one main post, and at least one when a main post is removed or appointed.
        if (HRStringUtils.equals(appremMethod, "1")) {
            int num = 0;
            DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
            for (DynamicObject dynamicObject : cEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost"))) {
                    num++;
                }
            }
            if (num > 1) {
                String errorMessage = ResManager.loadKDString("只能有一个主任职。", "AppRemRegButtonPlugin_5",
                        "sihc-soecadm-formplugin", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
            DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
            List<DynamicObject> rList = rEntryEntity.stream()
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("isrmainpost")))
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("isremjob")))
                    .collect(Collectors.toList());
            List<DynamicObject> aList = aEntryEntity.stream()
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("isamainpost")))
                    .collect(Collectors.toList());
            if (!rList.isEmpty() || !aList.isEmpty()) {
                if (num == 0) {
                    String errorMessage = ResManager
                            .loadKDString("请至少选择一个主任职。", "AppRemRegButtonPlugin_6", "sihc-soecadm-formplugin", new Object[0]);
                    this.setErrorMessage(view, operationResult, errorMessage);
                    return true;
                }
            }

            // Appointing a main post without removing the current one is rejected. Example: an
            // appointment row with isamainpost "1" while no main removal row is marked gives this
            // message.
            if (rList.isEmpty() && !aList.isEmpty()) {
                String errorMessage = ResManager
                        .loadKDString("拟任主任职同时必须拟免主任职，因该人员现任主任职是员工岗，无法提交任免登记单，可分别提交任职/免职登记单。",
                                "AppRemRegButtonPlugin_20", "sihc-soecadm-formplugin", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        // A combined bill needs at least one removal row marked for removal and at least one
        // appointment row.
        if (isRemJobNum == 0 || aEntryEntity.isEmpty()) {
            String errorMessage = ResManager
                    .loadKDString("请至少选择一个拟免职信息，添加一个拟任职信息。", "AppRemRegButtonPlugin_4", "sihc-soecadm-formplugin",
                            new Object[0]);
            this.setErrorMessage(view, operationResult, errorMessage);
            return true;
        }

        boolean isCadre = PersonExternalService.isCadre(appRemEmpId);
        if (!isCadre) {
            String errorMessage = ResManager.loadKDString("该人员非干部，无法提交“免职登记”。",
                    "AppRemRegOperateService_1", "sihc-soecadm-business", new Object[0]);
            this.setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        return false;
    }

    private boolean appCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity, IFormView view, OperationResult operationResult) {
        // An appointment-only bill needs at least one appointment row before any person check
        // runs.
        if (aEntryEntity.isEmpty()) {
            String errorMessage = ResManager
                    .loadKDString("请至少添加一个拟任职信息。", "AppRemRegButtonPlugin_7", "sihc-soecadm-formplugin", new Object[0]);
            this.setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        String perSource = dataEntity.getString("persource");
        // persource "0" means an internal employee; every other value goes through the outsider
        // checks.
        if ("0".equals(perSource)) {
            return insiderCheck(dataEntity, aEntryEntity, view, operationResult);
        } else {
            return outsidersCheck(dataEntity, view, operationResult);
        }
    }

    private boolean insiderCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity, IFormView view, OperationResult operationResult) {
        String isAcrPer = dataEntity.get("isacrpersonnel") != null ? dataEntity.getString("isacrpersonnel") : "0";
        String appremMethod = dataEntity.getString("appremmethod");
        // getFieldId yields 0L when no employee is set, so the lookups below still run and the
        // missing employee is reported at the end.
        Long appRemEmpId = this.getFieldId(dataEntity);
        DynamicObject perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppOrRemEmpInfo(appRemEmpId, null, dataEntity.getLong("id"));
        // An existing appointment or removal in process blocks the submit unless the person is
        // cross-management ("1").
        if (perAppRemProInfo != null) {
            if (!HRStringUtils.equals(isAcrPer, "1")) {
                this.showProAppRemErrorInfo(view, operationResult);
                return true;
            }

            // For cross-management people the only tolerated companion is at most one other
            // registration, and it must be a removal-only bill ("2").
            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, dataEntity.getLong("id"));
            if (result.length > 1) {
                this.showProAppRemErrorInfo(view, operationResult);
                return true;
            }
            if (result.length == 1) {
                DynamicObject appRemReg = result[0];
                String appremtype = appRemReg.getString("appremtype");
                if (!HRStringUtils.equals(appremtype, "2")) {
                    this.showProAppRemErrorInfo(view, operationResult);
                    return true;
                }
            }
            // The in-process record found first must also be of removal type "2"; any other type
            // blocks.
            String appremType = perAppRemProInfo.getString("appremtype");
            if (!HRStringUtils.equals("2", appremType)) {
                this.showProAppRemErrorInfo(view, operationResult);
                return true;
            }
        }
        // Cross-management appointments using method "1" must include at least one main post among
        // the appointment rows.
        if ("1".equals(isAcrPer)) {
            int num = 0;
            for (DynamicObject dynamicObject : aEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("isamainpost"))) {
                    num++;
                }
            }
            if (num == 0 && HRStringUtils.equals(appremMethod, "1")) {
                String errorMessage = ResManager
                        .loadKDString("跨干部管理权干部任免，必须拟任一个主任职。", "AppRemRegButtonPlugin_8",
                                "sihc-soecadm-formplugin", new Object[0]);
                this.setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        Object employee = dataEntity.getDynamicObject("employee");
        if (employee == null) {
            String errorMessage = ResManager.loadKDString("请选择“待任免人员”。",
                    "AppRemRegButtonPlugin_9", "sihc-soecadm-formplugin", new Object[0]);
            // A missing employee is reported as a tip notification rather than an error
            // notification.
            this.setTipNotificationMessage(view, operationResult, errorMessage);
            return true;
        }
        return false;
    }

    private boolean outsidersCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        int num = 0;
        // Counts main posts in the change entry; more than one blocks the submit.
        DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
        for (DynamicObject dynamicObject : cEntryEntity) {
            if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost"))) {
                num++;
            }
        }
        if (num > 1) {
            String errorMessage = ResManager.loadKDString("只能有一个主任职。", "AppRemRegButtonPlugin_5",
                    "sihc-soecadm-formplugin", new Object[0]);
            this.setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        String outPerName = dataEntity.getString("outpername");
        String telephone = dataEntity.getString("telephone");

        // If no outside person matches the name and telephone, there is nothing to compare and the
        // check passes.
        DynamicObject perDynObj = APP_REM_PERSON_EXTERNAL_SERVICE.queryOne(outPerName, telephone);
        if (perDynObj != null) {
            Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE
                    .getPerAppRemProInfo(perDynObj.getLong("id"), dataEntity.getLong("id"));
            if (perAppRemProInfo != null) {
                this.showProAppRemErrorInfo(view, operationResult);
                return true;
            }
        }

        return false;
    }

    private boolean mustInputCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
        // The first removal row marked for removal without an appointment type stops the check
        // with a tip notification.
        for (DynamicObject dynamicObject : rEntryEntity) {
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob")) && dynamicObject
                    .get("rappointtype") == null) {
                String errorMessage = ResManager.loadKDString("确认拟免职后，请填写“任免类型”。",
                        "AppRemRegButtonPlugin_3", "sihc-soecadm-formplugin", new Object[0]);
                this.setTipNotificationMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        return false;
    }

    private Long getFieldId(DynamicObject dyn) {
        // Unlike getId, this returns 0L instead of null when the employee is missing or of an
        // unexpected type.
        Object obj = dyn.get("employee");
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        if (obj instanceof Long) {
            return (Long) obj;
        }
        return 0L;
    }

    private void showProAppRemErrorInfo(IFormView view, OperationResult operationResult) {
        // Shared message for every "already in process" rejection, shown as an error notification.
        String errorMessage = ResManager
                .loadKDString("该人员已存在流程中的“任免登记”，无法重复提交。", "AppRemRegButtonPlugin_11",
                        "sihc-soecadm-formplugin", new Object[0]);
        this.setErrorMessage(view, operationResult, errorMessage);
    }

    private void setTipNotificationMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        // The view and the result are each optional; when both are given, the message is shown on
        // the form and also recorded in the result.
        if (view != null) {
            view.showTipNotification(errorMessage);
        }
        if (operationResult != null) {
            setFalilInfo(operationResult, errorMessage);
        }
    }

    private void setErrorMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        // Same dispatch as setTipNotificationMessage, but the view shows the message as an error
        // notification.
        if (view != null) {
            view.showErrorNotification(errorMessage);
        }
        if (operationResult != null) {
            setFalilInfo(operationResult, errorMessage);
        }
    }

    @ExcludeGeneratedReport
    private static void setFalilInfo(OperationResult operationResult, String errorMessage) {
        // Marks the result failed and appends the message to its existing errors, so repeated
        // calls in batch validation accumulate one entry per rejected bill.
        operationResult.setSuccess(false);
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setMessage(errorMessage);
        List<OperateErrorInfo> infos = operationResult.getAllErrorInfo();
        infos.add(operateErrorInfo);
        operationResult.setAllErrorInfo(infos);
    }
}
