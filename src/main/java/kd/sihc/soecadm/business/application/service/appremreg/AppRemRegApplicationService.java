/*
 * Acts as the application-layer entry point for appRemReg bills and their apprem and affairs
 * records. Most public methods pass straight through to APP_REM_REG_SERVICE. The larger methods
 * run multi-step flows. Termination saves and re-reads a bill, then terminates the bill, its
 * collection records, its affairs bills and the tasks of every activity service, and finally
 * regenerates editor records. Effect-date updates rebuild affairs bills for each matching
 * EffectInfo, re-query those due on or before today, and hand them to personChangeEffect. The
 * dispatch-sync methods copy actual effect dates, batch numbers and cadre categories from dispatch
 * batch rows onto apprem and affairs records.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.appremreg.service.TerminationHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPersonInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Implementing AppRemRegConstants lets constants such as INT_ONETHOONE be used unqualified in this
 * class; the class keeps no mutable state of its own.
 */
public class AppRemRegApplicationService implements AppRemRegConstants {

    /**
     * Domain service shared by all instances; every thin delegate method below routes here, and
     * the termination and effect flows call it before touching related records.
     */
    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(AppRemRegService.class);
    /**
     * Fetched from the soebs ServiceFactory and cast, unlike most fields here; together with
     * appEdiRecordApplication it rebuilds Person lists and saves editor records as the last step
     * of both termination paths.
     */
    private static final AppRemGenAppointEditorService appointEditorService = (AppRemGenAppointEditorService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);
    private static final AppEdiRecordApplication appEdiRecordApplication = (AppEdiRecordApplication) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);
    private static final AppRemCollApplicationServiceImpl appRemCollApplicationService = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
    private static final WaitDispQueryService WAIT_DIS_QUERY_SERVICE = ServiceFactory.getService(WaitDispQueryService.class);
    /**
     * Instance field rather than static, so each new instance looks the service up again; only the
     * two dispatch-sync methods at the end use it.
     */
    private final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppremQureyService APPREM_QUREY_SERVICE = ServiceFactory.getService(AppremQureyService.class);
    private static final PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
    private static final Log LOG = LogFactory.getLog(AppRemRegApplicationService.class);

    public void updateAppPositionInfo(List<DynamicObject> dynamicObjects) {
        APP_REM_REG_SERVICE.updateAppPositionInfo(dynamicObjects);
    }

    public void updateAppPositionInfo4DispBatch(List<DynamicObject> dynamicObjects) { APP_REM_REG_SERVICE.updateAppPositionInfo4DispBatch(dynamicObjects); }

    public void updateAppRemComplete(DynamicObject appRemInfo) {
        APP_REM_REG_SERVICE.updateAppRemComplete(appRemInfo);
    }

    public void updateAppRemRegComplete(DynamicObject appRemInfo) {
        APP_REM_REG_SERVICE.updateAppRemRegComplete(appRemInfo);
    }

    /**
     * Updates bills one at a time in array order; an empty array does nothing, and a null array
     * throws NullPointerException from the enhanced for loop.
     */
    public void updateAppRemEffect(DynamicObject[] appRemInfos) {
        for (DynamicObject appRemInfo : appRemInfos) {
            APP_REM_REG_SERVICE.updateAppRemEffect(appRemInfo);
        }
    }


    /**
     * Ordering matters in this method: the caller's object is saved first, then reloaded, and only
     * the reloaded copy decides whether termination runs. A single id list, which may grow by one
     * linked bill, is passed to every cascading step.
     */
    public void updateAppRemRegTermination(DynamicObject appRemRegInfo, AppRemTerminateTypeEnum terminateType) {

        // Returns before logging or saving when ObjectUtils.isEmpty judges the argument empty, so
        // nothing is persisted for such input.
        if(ObjectUtils.isEmpty(appRemRegInfo)){
            return;
        }
        Long appRemRegId = appRemRegInfo.getLong("id");
        LOG.info("updateAppRemRegTermination appRemRegId:{}", appRemRegId);
        //终止任免登记单的任免对象
        List<Long> appRemRegIds = new ArrayList<>(1);
        appRemRegIds.add(appRemRegId);
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // The incoming object is persisted before any status check, so its changes are saved even
        // when the guard below skips termination.
        APP_REM_REG_SERVICE.batchUpdateAll(new DynamicObject[]{appRemRegInfo});

        // Replaces the parameter with the stored version, so the status checks and all later steps
        // work on persisted state rather than the caller's copy.
        appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appRemRegId);

        // Termination proceeds only when appremstatus is neither APPREM_STOP nor APPREM_WAIT and
        // validstatus is not VALID_STOP; any one of those values sends control to the logging
        // else-branch.
        if(!AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemRegInfo.getString("appremstatus")) &&
                !AppRemValidStatusEnum.VALID_STOP.getKey().equals(appRemRegInfo.getString("validstatus")) &&
                !AppRemStatusEnum.APPREM_WAIT.getKey().equals(appRemRegInfo.getString("appremstatus"))){// 任免登记单或任免对象已终止时不调用下方操作
            DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfos(appRemRegId);
            // The cascade applies only to bills whose appremtype is "2" and only for
            // TERMINATE_MANUAL; other terminate types skip straight to terminating this bill
            // alone.
            if ("2".equals(appRemRegInfo.get("appremtype")) && AppRemTerminateTypeEnum.TERMINATE_MANUAL == terminateType) {
                // Keeps apprem rows whose postype id equals POSTYPE_FULLTIME_ID and whose
                // validstatus is still VALID_WAIT; the cascade runs only if at least one such row
                // exists.
                List<DynamicObject> appRemDyns = Arrays.stream(appRemInfos).filter(apprem -> AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(apprem.getLong("postype.id")) &&
                        AppRemValidStatusEnum.VALID_WAIT.getKey().equals(apprem.get("validstatus"))).collect(Collectors.toList());

                if (!CollectionUtils.isEmpty(appRemDyns)){
                    // Looks up other waiting full-time bills of the same hrperson, excluding this
                    // bill; only the first id returned is used even if several come back.
                    List<Long> fullTimeWaitValidAppRegInfosWithPersonId = appRemRegQueryService.getFullTimeWaitValidAppRegInfosWithPersonId(appRemRegInfo.getLong("hrperson.id"), appRemRegId);
                    if (!CollectionUtils.isEmpty(fullTimeWaitValidAppRegInfosWithPersonId)){
                        DynamicObject appRegInfo = appRemRegQueryService.getAppRemRegInfo(fullTimeWaitValidAppRegInfosWithPersonId.get(0));
                        APP_REM_REG_SERVICE.updateAppRemTermination(appRegInfo);
                        // The linked bill is terminated with TERMINATE_FROM_REM rather than the
                        // caller's terminate type, so its termination is recorded as caused by
                        // this one.
                        kd.sihc.soecadm.business.domain.appremreg.service.TerminationHelper.getInstance().terminateAppRemReg(appRegInfo, AppRemTerminateTypeEnum.TERMINATE_FROM_REM);//终止关联聘用
                        // For example, terminating bill 101 with linked bill 205 turns the list
                        // into [101, 205], so collection, affairs, task and editor steps below
                        // cover both bills.
                        appRemRegIds.add(fullTimeWaitValidAppRegInfosWithPersonId.get(0));
                        LOG.info("updateAppRemRegTermination TERMINATE_FROM_REM appRemRegIds:{}", appRemRegIds);
                    }
                }
            }

            // Steps run in a fixed order: status update, collection termination,
            // TerminationHelper, affairs bills, activity tasks, then editor records rebuilt from
            // the resulting state.
            APP_REM_REG_SERVICE.updateAppRemTermination(appRemRegInfo);
            appRemCollApplicationService.termAppRemColl(appRemRegIds);
            kd.sihc.soecadm.business.domain.appremreg.service.TerminationHelper.getInstance().terminateAppRemReg(appRemRegInfo, terminateType);

            updateWorkTermination(appRemRegIds);
            List<AbstractActivityBillCommonService> allService = ActivityBillCommonServiceFactory.getAllService();
            // Every registered activity service receives the same id list, including a cascaded
            // linked bill when there is one.
            for(AbstractActivityBillCommonService absActService : allService){
                absActService.batchTerminateTask(appRemRegIds);
            }

            // Runs after all terminations so the generated Person list reflects the terminated
            // state.
            List<Person> personList = appointEditorService.genPersonList(appRemRegIds);
            appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
        } else {
            LOG.info("updateAppRemRegTermination stop,because this bill has stoped, appRemRegId:{}, appremstatus:{}, validstatus:{}", appRemRegId, appRemRegInfo.getString("appremstatus"), appRemRegInfo.getString("validstatus"));
        }
    }

    /**
     * Batch variant with no null check, status guard or full-time cascade, and no
     * TerminationHelper call; activity tasks are terminated here before affairs bills, the reverse
     * of the single-bill path.
     */
    public void updateAppRemRegTerminations(List<Long> appRemRegIds) {
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        APP_REM_REG_SERVICE.updateAppRemTerminations(appRemRegInfos);
        appRemCollApplicationService.termAppRemColl(appRemRegIds);
        List<AbstractActivityBillCommonService> allService = ActivityBillCommonServiceFactory.getAllService();
        for(AbstractActivityBillCommonService absActService : allService){
            absActService.batchTerminateTask(appRemRegIds);
        }
        updateWorkTermination(appRemRegIds);

        List<Person> personList = appointEditorService.genPersonList(appRemRegIds);
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
    }

    /**
     * Takes a list of bill ids despite the singular parameter name; both termination paths pass
     * their full id list here.
     */
    public void updateWorkTermination(List<Long> appRemRegId) {
        // 终止任免外单据 ,先更新外部单据再更新任免任务单据
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        // The cancel candidates are read before terminateAppRemAffairs runs, so personChangeStop
        // receives the set as it stood before termination.
        DynamicObject[] dynamicObjects = appRemAffairsService.getNeedCancelAppRemAffairs(appRemRegId);
        appRemAffairsService.terminateAppRemAffairs(appRemRegId);
        perAffAppService.personChangeStop(dynamicObjects);
    }


    public void updateAppRemPer(Long appRemRegId, Long appRemPerId) {
        APP_REM_REG_SERVICE.updateAppRemPer(appRemRegId, appRemPerId);
    }

    /**
     * Pure delegate; the completed-or-terminated decision is made entirely in the domain service.
     */
    public boolean getAppRemIsComTer(Long appRemRegId) {
        return APP_REM_REG_SERVICE.getAppRemIsComTer(appRemRegId);
    }

    /**
     * List and single-id overloads both delegate; neither adds checks of its own.
     */
    public void updateAppRemMobCom(List<Long> appRemRegIds) {
        APP_REM_REG_SERVICE.updateAppRemMobCom(appRemRegIds);
    }

    public void updateAppRemMobCom(Long appRemRegId) {
        APP_REM_REG_SERVICE.updateAppRemMobCom(appRemRegId);
    }

    /**
     * After the domain update, the flow reloads the bill, scans its employee's affairs bills,
     * builds and saves one new affairs bill from generateTaskAffairs, updates an older
     * appoint-side bill, and triggers the person change when acttrandate has already arrived.
     */
    public void updateAppRemMobInfo(PositionInfo positionInfo) {
        APP_REM_REG_SERVICE.updateAppRemMobInfo(positionInfo);
        //签报完成更新挂职人加入（任）的任职经历
        //根据签报id查询任免登记单
        AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(positionInfo.getAppRemRegId());
        //查询任免事务单中的挂职人
        Long employId = appRemRegInfo.getDynamicObject("employee").getLong("id");
        QFilter empQFilter = new QFilter("employee", QCP.in, Collections.singletonList(employId));
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        DynamicObject[] appRemAffairsBill = appRemAffairsService.queryBills(new QFilter[]{empQFilter});
        List<Long> queryId = new ArrayList<>();
        Long appRemAffairId = 0L;
        DynamicObject appAffBill = new DynamicObject();
        // Later matches overwrite earlier ones, so for each of the two roles the last qualifying
        // bill in query order is the one used.
        for (DynamicObject appRemAffBill : appRemAffairsBill) {
            // An appoint-side main-post bill needs a non-zero appointid and isamainpost equal to
            // "1"; only its id is kept for updateAppAffair.
            if(appRemAffBill.getLong("appointid") != 0 && appRemAffBill.get("isamainpost") != null && "1".equals(appRemAffBill.getString("isamainpost"))){
                appRemAffairId = appRemAffBill.getLong("id");
            }else if(appRemAffBill.getLong("rppointid") != 0 && appRemAffBill.get("isrmainpost") != null && "1".equals(appRemAffBill.getString("isrmainpost"))){
                appAffBill = appRemAffBill;
            }
        }
        //生成单据完成任职经历
        AppRemAffairs appRemAAffair = generateTaskAffairs(appRemRegInfo, appAffBill);
        // Exactly one bill is saved, so queryId holds a single id, the new bill's id taken from
        // bills[0].
        DynamicObject[] bills = appRemAffairsService.saveBills(Collections.singletonList(appRemAAffair));
        queryId.add(Long.valueOf(bills[0].getLong("id")));
        //修改原任职经历为完成（加入）
        if (appRemAffairId != 0L){
            updateAppAffair(appRemRegInfo, appRemAffairId);
        }
        //生成数据
        QFilter allQFilter = new QFilter("id", QCP.in, queryId);
        // Re-queries the saved bill by id so updateAppRemAffairsBillPrimaryInfo works on stored
        // data.
        DynamicObject[] appRemAffairsAllBill = appRemAffairsService.queryBills(new QFilter[]{allQFilter});
        appRemAffairsService.updateAppRemAffairsBillPrimaryInfo(appRemAffairsAllBill);

        Date nowDate = DateUtils.getLocalDate();
        // Effect runs only when acttrandate is set and not after today; for example, acttrandate
        // equal to today triggers personChangeEffect, while tomorrow leaves the new bill at
        // VALID_WAIT.
        if (appRemRegInfo.get("acttrandate") != null && !nowDate.before(appRemRegInfo.getDate("acttrandate"))) {
            //生效
            DynamicObject [] appRemAffairsFinBill = appRemAffairsService.queryBills(new QFilter[]{allQFilter});
            List<PerChgResDto> perChgResDto = perAffAppService.personChangeEffect(appRemAffairsFinBill);
            if (perChgResDto.size() > 0 && !perChgResDto.get(0).isBoolenRes()){
                return;
            }
        }
    }

    /**
     * Sends a partial update: only the affairs bill id and a REMOVE position block built from the
     * bill's m* fields. mcompany and morg must be present, while missing mstposition, mposition or
     * mjob become 0L.
     */
    private void updateAppAffair(DynamicObject appRemRegInfo, Long appRemAffairId) {
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        AppRemAffairs appRemMobAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsMobBaseInfo = AppRemAffairsBaseInfo.builder();
        affairsMobBaseInfo.id(appRemAffairId);
        AppRemAffairsBaseInfo affABaseBuild = affairsMobBaseInfo.build();
        appRemMobAffair.setBaseInfo(affABaseBuild);
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remMobBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE);
        remMobBuilder.company(appRemRegInfo.getDynamicObject("mcompany").getLong("id"));
        remMobBuilder.department(appRemRegInfo.getDynamicObject("morg").getLong("id"));
        remMobBuilder.postpattern(appRemRegInfo.getString("mpostpattern"));
        remMobBuilder.stposition(appRemRegInfo.getDynamicObject("mstposition") != null ? appRemRegInfo.getDynamicObject("mstposition").getLong("id"):0L);
        remMobBuilder.position(appRemRegInfo.getDynamicObject("mposition") != null ? appRemRegInfo.getDynamicObject("mposition").getLong("id"):0L);
        remMobBuilder.job(appRemRegInfo.getDynamicObject("mjob") != null ? appRemRegInfo.getDynamicObject("mjob").getLong("id"):0L);
        AppRemAffairsPositionInfo affAPosBuild = remMobBuilder.isamainpost("1").build();
        appRemMobAffair.setRemoveInfo(affAPosBuild);
        appRemAffairsService.updateBills(Collections.singletonList(appRemMobAffair));
    }

    /**
     * 生成任免任务单信息
     */
    private AppRemAffairs generateTaskAffairs(DynamicObject appRemRegInfo, DynamicObject appAffBill) {
        // These defaults, 0L and an empty batch number, are copied into both the remove and
        // appoint blocks whenever no source bill supplies values.
        Long rPosType = 0L;
        Long rapType = 0L;
        Long rapGroup = 0L;
        String disBatchNumber = "";
        // The source bill provides post type, appoint type and reason group from its r* fields,
        // and the batch number from adispbatchnum.
        if (appAffBill != null) {//存在挂职任职经历的情况
            rPosType = appAffBill.getDynamicObject("rpostype") != null ? appAffBill.getDynamicObject("rpostype").getLong("id") : 0L;
            rapType = appAffBill.getDynamicObject("rappointtype") != null ? appAffBill.getDynamicObject("rappointtype").getLong("id") : 0L;
            rapGroup = appAffBill.getDynamicObject("rapptreasongroup") != null ? appAffBill.getDynamicObject("rapptreasongroup").getLong("id") : 0L;
            disBatchNumber = appAffBill.get("adispbatchnum") != null ? appAffBill.getString("adispbatchnum") : "";
        }
        AppRemAffairs appRemAAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder builder = AppRemAffairsPersonInfo.builder();
        //基础面板
        affairsBaseInfo.billNo(appRemRegInfo.getString("billno"));
        affairsBaseInfo.org(appRemRegInfo.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
        // executenum 2 and filetype INT_ONETHOONE are fixed for every bill built here; affresult
        // starts as SYNNOT.
        affairsBaseInfo.executenum(2);//默认执行只任免
        affairsBaseInfo.filetype(INT_ONETHOONE);//确认稿类型默认为一人一表
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        //调用接口根据员工兼职信息获取干部人事档案信息
        Long depEmpId = appRemRegInfo.getDynamicObject("depemp") != null ? appRemRegInfo.getDynamicObject("depemp").getLong("id") : null;
        DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList(depEmpId));
        LOG.info("AppRemRegApp.updateAppRemMobInfo.ermFileByDep:{}", SerializationUtils.toJsonString(ermFileByDep));
        // The file whose depemp matches the bill's depemp sets ermanfileid and cmpempout. If
        // several files match, the last one wins; if none match, both values stay unset.
        for (DynamicObject dynObj: ermFileByDep){
            // The right-hand side reads the bill's depemp without a null check, so a bill lacking
            // depemp throws here as soon as any returned file has one.
            if (dynObj.getDynamicObject("depemp") != null && dynObj.getDynamicObject("depemp").getLong("id") == appRemRegInfo.getDynamicObject("depemp").getLong("id")){
                affairsBaseInfo.ermanfileid(dynObj.getLong("id"));
                builder.cmpempout(dynObj.getDynamicObject("cmpemp") != null ? dynObj.getDynamicObject("cmpemp").getLong("id") : null);
            }
        }
        affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());//变动行为：任免
        // CONFIRMTRA is the source that setAMainPostInfo later looks for to stop its fallback
        // scan.
        affairsBaseInfo.source(AppRemAffairsSourceEnum.CONFIRMTRA);
        affairsBaseInfo.appremregid(appRemRegInfo.getLong("id"));
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.build();
        appRemAAffair.setBaseInfo(affBaseBuild);
        //人员信息面板
        builder.hrperson(appRemRegInfo.getDynamicObject("hrperson").getLong("id"));
        builder.employee(appRemRegInfo.getDynamicObject("employee").getLong("id"));
        builder.depemp(appRemRegInfo.getDynamicObject("depemp").getLong("id"));
        AppRemAffairsPersonInfo affPerBuild = builder.build();
        appRemAAffair.setPersonInfo(affPerBuild);
        //职务信息免职
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE);
        if (appAffBill != null) {//存在挂职任职经历的情况
            remBuilder.company(appAffBill.getDynamicObject("acompany") != null ? appAffBill.getDynamicObject("acompany").getLong("id") : null);
            remBuilder.department(appAffBill.getDynamicObject("adepartment") != null ? appAffBill.getDynamicObject("adepartment").getLong("id") : null);
            remBuilder.postpattern(appAffBill.getString("apostpattern"));
            remBuilder.stposition(appAffBill.getDynamicObject("astposition") != null ? appAffBill.getDynamicObject("astposition").getLong("id") : null);
            remBuilder.position(appAffBill.getDynamicObject("aposition") != null ? appAffBill.getDynamicObject("aposition").getLong("id") : null);
            remBuilder.job(appAffBill.getDynamicObject("ajob") != null ? appAffBill.getDynamicObject("ajob").getLong("id") : null);
        }
        remBuilder.effectdate(appRemRegInfo.get("acttrandate") != null ? appRemRegInfo.getDate("acttrandate") : null);
        remBuilder.postype(rPosType);
        remBuilder.appointtype(rapType);
        remBuilder.apptreasongroup(rapGroup);
        remBuilder.dispbatchnum(disBatchNumber);
        //职务信息挂职默认
        remBuilder.isRemHang("1");
        AppRemAffairsPositionInfo affRemBuild = remBuilder.isamainpost("1").build();
        appRemAAffair.setRemoveInfo(affRemBuild);
        //职务信息任职
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder appBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.APPOINT);
        appBuilder.company(appRemRegInfo.getDynamicObject("mcompany").getLong("id"));
        appBuilder.department(appRemRegInfo.getDynamicObject("morg").getLong("id"));
        appBuilder.postpattern(appRemRegInfo.getString("mpostpattern"));
        appBuilder.stposition(appRemRegInfo.getDynamicObject("mstposition") != null ? appRemRegInfo.getDynamicObject("mstposition").getLong("id"):0L);
        appBuilder.position(appRemRegInfo.getDynamicObject("mposition") != null ? appRemRegInfo.getDynamicObject("mposition").getLong("id"):null);
        appBuilder.job(appRemRegInfo.getDynamicObject("mjob") != null ? appRemRegInfo.getDynamicObject("mjob").getLong("id"):0L);
        appBuilder.appCadreCategory(appRemRegInfo.getDynamicObject("mcadrecategory") != null ? appRemRegInfo.getDynamicObject("mcadrecategory").getLong("id"):null);
        appBuilder.effectdate(appRemRegInfo.get("acttrandate")!= null ? appRemRegInfo.getDate("acttrandate"):null);
        appBuilder.postype(rPosType);
        appBuilder.appointtype(rapType);
        appBuilder.apptreasongroup(rapGroup);
        appBuilder.dispbatchnum(disBatchNumber);
        appBuilder.isAppHang("1");
        AppRemAffairsPositionInfo affAppBuild = appBuilder.isamainpost("1").build();
        appRemAAffair.setAppointInfo(affAppBuild);
        return appRemAAffair;
    }

    /**
     * 签报生效
     * @param effectInfos
     */
    public void updateEffectDateInfo(List<EffectInfo> effectInfos) {
        // Logs the whole list as JSON before delegating; the affairs bills are left untouched,
        // unlike updatePendingEffectInfo.
        LOG.info("AppRemRegApp.updateEffectInfo.effectInfos:{}", SerializationUtils.toJsonString(effectInfos));
        APP_REM_REG_SERVICE.updateEffectDateInfo(effectInfos);
    }

    /**
     * 更新任免专题及任免登记单
     * @param effectInfos
     */
    @ExcludeGeneratedReport
    public void updatePendingEffectInfo(List<EffectInfo> effectInfos) {
        // Both domain updates run before any affairs bill is read, so later queries see the new
        // effect dates and pending info.
        LOG.info("AppRemRegApp.updateEffectDateInfo.effectInfos:{}", SerializationUtils.toJsonString(effectInfos));
        APP_REM_REG_SERVICE.updateEffectDateInfo(effectInfos);
        APP_REM_REG_SERVICE.updateAppRemPendingInfo(effectInfos);
        //查询事务单
        List<Long> appRemRegIds = effectInfos.stream().map(positionInfo -> positionInfo.getAppRemRegId()).collect(Collectors.toList());
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        // A bill without an employee contributes 0L, so the filter is still built, although that
        // id matches no real employee.
        List<Long> employeeIds = Arrays.stream(appRemRegInfos).map(appRemReg -> appRemReg.getDynamicObject("employee") != null ? appRemReg.getDynamicObject("employee").getLong("id") : 0L).collect(Collectors.toList());
        QFilter empQFilter = new QFilter("employee", QCP.in, employeeIds);
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        DynamicObject[] appRemAffairsBills = appRemAffairsService.queryBills(new QFilter[]{empQFilter});
        // The capacity is only a hint; one affairs bill can match several EffectInfo entries, so
        // the list may grow beyond effectInfos.size().
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(effectInfos.size());
        //存储符合生效标准的专题
        List<Long> executeId = new ArrayList<>(16);
        List<Long> partTimeId = new ArrayList<>(16);
        Date nowDate = DateUtils.getLocalDate();
        //根据事务单更新任免登记单中主/兼职信息
        for (DynamicObject appRemAffairsBill : appRemAffairsBills) {
            for (EffectInfo effectInfo : effectInfos) {
                // Branch for removal bills whose rppointid equals the apprem id and whose
                // isrmainpost is "1".
                if (appRemAffairsBill.getLong("rppointid") == effectInfo.getAppRemId() && "1".equals(appRemAffairsBill.getString("isrmainpost"))) {//免职单据
                    AppRemAffairs appRemAAffair = new AppRemAffairs();
                    AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsABaseInfo = AppRemAffairsBaseInfo.builder();
                    affairsABaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
                    // When the EffectInfo carries a position with a non-empty post pattern, the
                    // appoint block is filled from that position, with 0L or "" for missing parts,
                    // and type fields come from the bill's r* references.
                    if (effectInfo.getPositionInfo() != null && !StringUtils.isEmpty(effectInfo.getPositionInfo().getPostPattern())) {
                        //如果任职信息也是挂职,则修改任职状态且执行专题
                        AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
                        affairsABaseInfo.executenum(1);
                        appRemAAffair.setBaseInfo(affABaseBuild);
                        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder appBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.APPOINT);
                        appBuilder.company(effectInfo.getPositionInfo().getCompany() != null ? effectInfo.getPositionInfo().getCompany() : 0L);
                        appBuilder.department(effectInfo.getPositionInfo().getOrg() != null ? effectInfo.getPositionInfo().getOrg() : 0L);
                        appBuilder.stposition(effectInfo.getPositionInfo().getStPosition() != null ? effectInfo.getPositionInfo().getStPosition() : 0L);
                        appBuilder.position(effectInfo.getPositionInfo().getPosition() != null ? effectInfo.getPositionInfo().getPosition() : 0L);
                        appBuilder.job(effectInfo.getPositionInfo().getJob() != null ? effectInfo.getPositionInfo().getJob() : 0L);
                        appBuilder.postpattern(effectInfo.getPositionInfo().getPostPattern() != null ? effectInfo.getPositionInfo().getPostPattern() : "");
                        appBuilder.isamainpost("1");
                        appBuilder.postype(appRemAffairsBill.getDynamicObject("rpostype") != null ? appRemAffairsBill.getDynamicObject("rpostype").getLong("id") : 0L);
                        appBuilder.appointtype(appRemAffairsBill.getDynamicObject("rappointtype") != null ? appRemAffairsBill.getDynamicObject("rappointtype").getLong("id") : 0L);
                        appBuilder.apptreasongroup(appRemAffairsBill.getDynamicObject("rapptreasongroup") != null ? appRemAffairsBill.getDynamicObject("rapptreasongroup").getLong("id") : 0L);
                        appBuilder.effectdate(effectInfo.getEffectDate());
                        appBuilder.dispbatchnum(effectInfo.getDisBatchNumber());
                        AppRemAffairsPositionInfo affAPosBuild = appBuilder.dispbatchnum(effectInfo.getDisBatchNumber()).build();
                        appRemAAffair.setAppointInfo(affAPosBuild);
                    } else {
                        // Without such a position, the bill is marked with executenum 3, action
                        // ACTION_REM and source REMOVE, and no appoint block is set.
                        affairsABaseInfo.executenum(3);
                        affairsABaseInfo.affaction(AppRemChgActionEnum.ACTION_REM.getChgActionId());//变动行为：免职
                        affairsABaseInfo.source(AppRemAffairsSourceEnum.REMOVE);
                        AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
                        appRemAAffair.setBaseInfo(affABaseBuild);
                    }
                    // In both sub-cases the remove block carries only the effect date and the
                    // dispatch batch number.
                    AppRemAffairsPositionInfo remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE).effectdate(effectInfo.getEffectDate()).dispbatchnum(effectInfo.getDisBatchNumber()).build();
                    appRemAAffair.setRemoveInfo(remBuilder);
                    appRemAffairsList.add(appRemAAffair);
                    //生效日期在当前时间之前
                    if (!nowDate.before(effectInfo.getEffectDate())) {
                        executeId.add(appRemAffairsBill.getLong("id"));
                    }
                } else if (appRemAffairsBill.getLong("appointid") == effectInfo.getAppRemId() && "1".equals(appRemAffairsBill.getString("isamainpost"))) {//任职单据(正职)
                    setAMainPostInfo(effectInfos, appRemAffairsBills, appRemAffairsList, appRemAffairsBill, effectInfo);
                    if (!nowDate.before(effectInfo.getEffectDate())) {
                        executeId.add(appRemAffairsBill.getLong("id"));
                    }
                } else if (appRemAffairsBill.getLong("rppointid") == effectInfo.getAppRemId() && !"1".equals(appRemAffairsBill.getString("isrmainpost"))) {//免职单据（兼职）
                    AppRemAffairs appRemAAffair = new AppRemAffairs();
                    AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsABaseInfo = AppRemAffairsBaseInfo.builder();
                    affairsABaseInfo.executenum(0);
                    affairsABaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
                    AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
                    appRemAAffair.setBaseInfo(affABaseBuild);
                    AppRemAffairsPositionInfo remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE).effectdate(effectInfo.getEffectDate())
                            .dispbatchnum(effectInfo.getDisBatchNumber()).build();
                    appRemAAffair.setRemoveInfo(remBuilder);
                    appRemAffairsList.add(appRemAAffair);
                    //生效日期在当前时间之前
                    if (!nowDate.before(effectInfo.getEffectDate())) {
                        partTimeId.add(appRemAffairsBill.getLong("id"));
                    }
                } else if (appRemAffairsBill.getLong("appointid") == effectInfo.getAppRemId() && !"1".equals(appRemAffairsBill.getString("isamainpost"))) {//任职单据(兼职)
                    AppRemAffairs appRemAAffair = new AppRemAffairs();
                    AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsABaseInfo = AppRemAffairsBaseInfo.builder();
                    affairsABaseInfo.executenum(4);
                    affairsABaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
                    AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
                    appRemAAffair.setBaseInfo(affABaseBuild);
                    AppRemAffairsPositionInfo appBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.APPOINT).effectdate(effectInfo.getEffectDate())
                            .dispbatchnum(effectInfo.getDisBatchNumber()).build();//只保存生效日期及批次号
                    appRemAAffair.setAppointInfo(appBuilder);
                    appRemAffairsList.add(appRemAAffair);
                    //生效日期在当前时间之前
                    if (!nowDate.before(effectInfo.getEffectDate())) {
                        executeId.add(appRemAffairsBill.getLong("id"));
                    }
                }
            }
        }
        LOG.info("AppRemRegApp.updateEffectDateInfo.appRemAffairsList:{}", SerializationUtils.toJsonString(appRemAffairsList));
        //更新事务单: 更新之后state变更,触发对应事务单生效
        DynamicObject[] appRemABills = appRemAffairsService.updateBills(appRemAffairsList);
        if (appRemABills == null){
            LOG.info("AppRemReg.updatePendingEffectInfo.appRemABills is null");
            return;
        }
        //更新完成事务中获取员工信息,组装[人员,分录:与任职信息]
        QFilter allQFilter = new QFilter("id", QCP.in, executeId);
        DynamicObject[] appRemAffairsAllBill = appRemAffairsService.queryBills(new QFilter[]{allQFilter});
        LOG.info("AppRemRegApp.updateEffectDateInfo.appRemAffairsAllBill:{}", SerializationUtils.toJsonString(appRemAffairsAllBill));
        //更新员工分录信息
        appRemAffairsService.updateAppRemAffairsBillPrimaryInfo(appRemAffairsAllBill);
        //过滤出需要本次执行的单据
        DynamicObjectCollection executeDynObjColl = new DynamicObjectCollection();
        for (DynamicObject dynObj : appRemAffairsAllBill) {
            executeDynObjColl.add(dynObj);
        }
        DynamicObjectCollection needDeleteAffairsBills = appRemAffairsService.getNeedDeleteAffairsBills(executeDynObjColl);
        LOG.info("AppRemRegApp.updateEffectDateInfo.needDeleteAffairsBills:{}", SerializationUtils.toJsonString(needDeleteAffairsBills));
        // For example, three queued bills with one flagged for deletion leave two to execute.
        executeDynObjColl.removeAll(needDeleteAffairsBills);
        DynamicObject[] executeDynObj = new DynamicObject[executeDynObjColl.size()];
        DynamicObject[] dynamicObjects = executeDynObjColl.toArray(executeDynObj);

        List<Long> executeIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // Part-time removal ids are appended unfiltered; for example, [11, 12] plus [30] becomes
        // [11, 12, 30].
        executeIds.addAll(partTimeId);
        QFilter exeQFilter = new QFilter("id", QCP.in, executeIds);
        LOG.info("AppRemRegApp.updateEffectDateInfo.executeIds:{}", executeIds);
        DynamicObject [] appRemAffairsFinBill = appRemAffairsService.queryBills(new QFilter[]{exeQFilter});
        // Only the bills still on the list after filtering are passed to personChangeEffect.
        List<PerChgResDto> perChgResDto = perAffAppService.personChangeEffect(appRemAffairsFinBill);
        if (perChgResDto.size() > 0 && !perChgResDto.get(0).isBoolenRes()){
            return;
        }
    }

    /**
     * 根据编写任职信息更新任免专题主职信息
     * @param effectInfos 任职任务单信息
     * @param appRemAffairsBills 任免事务单
     * @param appRemAffairsList 任免专题单据
     * @param appRemAffairsBill 待生效任免专题
     * @param effectInfo 生效信息
     */
    private void setAMainPostInfo(List<EffectInfo> effectInfos, DynamicObject[] appRemAffairsBills, List<AppRemAffairs> appRemAffairsList, DynamicObject appRemAffairsBill, EffectInfo effectInfo) {
        // The type fields start as null here, unlike the 0L defaults in generateTaskAffairs, so if
        // no source bill is found the remove block receives null type values.
        Long rPosType = null;
        Long rapType = null;
        Long rapGroup = null;
        String disBatchNumber = "";
        PositionInfo positionInfo = new PositionInfo();
        // flag records that position data was found. appFlag stops the fallback branch once a bill
        // with source CONFIRMTRA has been used.
        boolean flag = false;//任职任免为同一个签报Id标志
        boolean appFlag = false;
        for (DynamicObject appRemAffBill : appRemAffairsBills) {
            for (EffectInfo effInfo : effectInfos) {
                // Preferred source: a main-post removal bill whose rppointid matches any
                // EffectInfo. The break leaves only the inner loop, so later bills can still
                // overwrite the values taken here.
                if ((appRemAffBill.getLong("rppointid") == effInfo.getAppRemId()) && "1".equals(appRemAffBill.getString("isrmainpost"))) {
                    //编写签报带来的任职信息为主职
                    if (effInfo.getPositionInfo() != null) {
                        positionInfo = effInfo.getPositionInfo();
                        disBatchNumber = effInfo.getDisBatchNumber();
                        flag = true;
                    }
                    rPosType = appRemAffBill.getDynamicObject("rpostype") != null ? appRemAffBill.getDynamicObject("rpostype").getLong("id") : 0L;
                    rapType = appRemAffBill.getDynamicObject("rappointtype") != null ? appRemAffBill.getDynamicObject("rappointtype").getLong("id") : 0L;
                    rapGroup = appRemAffBill.getDynamicObject("rapptreasongroup") != null ? appRemAffBill.getDynamicObject("rapptreasongroup").getLong("id") : 0L;
                    break;
                } else if ((appRemAffBill.getLong("rppointid") != effInfo.getAppRemId()) && "1".equals(appRemAffBill.getString("isrmainpost")) && appRemAffBill.getDynamicObject("employee").getLong("id") == effInfo.getEmployee() && !appFlag) {
                    // Position data is copied only when both acompany and adepartment are present;
                    // the type fields below are taken regardless.
                    if (appRemAffBill.get("acompany") != null && appRemAffBill.get("adepartment") != null) {//获取保证任职信息完整的单据
                        positionInfo.setCompany(appRemAffBill.getDynamicObject("acompany").getLong("id"));
                        positionInfo.setOrg(appRemAffBill.getDynamicObject("adepartment").getLong("id"));
                        positionInfo.setPostPattern(appRemAffBill.get("apostpattern") != null ? appRemAffBill.getString("apostpattern") : "");
                        positionInfo.setPosition(appRemAffBill.getDynamicObject("aposition") != null ? appRemAffBill.getDynamicObject("aposition").getLong("id") : 0L);
                        positionInfo.setStPosition(appRemAffBill.getDynamicObject("astposition") != null ? appRemAffBill.getDynamicObject("astposition").getLong("id") : 0L);
                        positionInfo.setJob(appRemAffBill.getDynamicObject("ajob") != null ? appRemAffBill.getDynamicObject("ajob").getLong("id") : 0L);
                        disBatchNumber = appRemAffBill.get("adispbatchnum") != null ? appRemAffBill.getString("adispbatchnum") : "";
                        flag = true;
                    }
                    rPosType = appRemAffBill.getDynamicObject("rpostype") != null ? appRemAffBill.getDynamicObject("rpostype").getLong("id") : 0L;
                    rapType = appRemAffBill.getDynamicObject("rappointtype") != null ? appRemAffBill.getDynamicObject("rappointtype").getLong("id") : 0L;
                    rapGroup = appRemAffBill.getDynamicObject("rapptreasongroup") != null ? appRemAffBill.getDynamicObject("rapptreasongroup").getLong("id") : 0L;
                    if (AppRemAffairsSourceEnum.CONFIRMTRA.getNumber().equals(appRemAffBill.get("source"))) {
                        appFlag = true;
                    }
                }
            }
        }
        AppRemAffairs appRemAAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsABaseInfo = AppRemAffairsBaseInfo.builder();
        affairsABaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
        // With position data, the appoint bill also receives a remove block built from that data,
        // with 0L or "" filling the gaps.
        if (flag) {//任职与原任职地点不同或为签报信息仍为主职
            AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
            affairsABaseInfo.executenum(3);//免职直接设置为本次执行免职
            appRemAAffair.setBaseInfo(affABaseBuild);
            AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.REMOVE);
            remBuilder.company(positionInfo.getCompany() != null ? positionInfo.getCompany() : 0L);
            remBuilder.department(positionInfo.getOrg() != null ? positionInfo.getOrg() : 0L);
            remBuilder.postpattern(positionInfo.getPostPattern() != null ? positionInfo.getPostPattern() : "");
            remBuilder.position(positionInfo.getPosition() != null ? positionInfo.getPosition() : 0L);
            remBuilder.stposition(positionInfo.getStPosition() != null ? positionInfo.getStPosition() : 0L);
            remBuilder.job(positionInfo.getJob() != null ? positionInfo.getJob() : 0L);
            remBuilder.effectdate(effectInfo.getEffectDate() != null ? effectInfo.getEffectDate() : null);
            remBuilder.isamainpost("1");
            remBuilder.postype(rPosType);
            remBuilder.appointtype(rapType);
            remBuilder.apptreasongroup(rapGroup);
            remBuilder.dispbatchnum(disBatchNumber);
            AppRemAffairsPositionInfo affAPosBuild = remBuilder.dispbatchnum(effectInfo.getDisBatchNumber()).build();
            appRemAAffair.setRemoveInfo(affAPosBuild);
        } else {
            affairsABaseInfo.executenum(1);
            affairsABaseInfo.affaction(AppRemChgActionEnum.ACTION_APP.getChgActionId());//变动行为：任
            affairsABaseInfo.source(AppRemAffairsSourceEnum.APPOINT);
            AppRemAffairsBaseInfo affABaseBuild = affairsABaseInfo.id(appRemAffairsBill.getLong("id")).build();
            appRemAAffair.setBaseInfo(affABaseBuild);
            //执行标准改为1，表单按正常流程走流程
        }
        // Whichever branch ran, the appoint block carries only the effect date and batch number of
        // the triggering EffectInfo.
        AppRemAffairsPositionInfo appBuilder = AppRemAffairsPositionInfo.builder(AppRemTypeEnum.APPOINT).effectdate(effectInfo.getEffectDate())
                .dispbatchnum(effectInfo.getDisBatchNumber()).build();
        appRemAAffair.setAppointInfo(appBuilder);
        appRemAffairsList.add(appRemAAffair);
    }

    public void updateAssNumberId(Long appRemRegId, Long appRemPerId) {
        APP_REM_REG_SERVICE.updateAssNumberId(appRemRegId, appRemPerId);
    }

    public void deleteAppRemInfo(Long appRemRegId) {
        APP_REM_REG_SERVICE.deleteAppRemInfo(appRemRegId);
    }

    public boolean isContainProCom(Long appRemRegId) {
        boolean flag = false;
        // The loop keeps scanning after a match; the result is true if any record's activitystatus
        // is "9" or "1", and false when no records exist.
        DynamicObject[] DisInfos = WAIT_DIS_QUERY_SERVICE.queryByAppRemRegId(appRemRegId);
        for(DynamicObject dynamicObject : DisInfos){
            if("9".equals(dynamicObject.getString("activitystatus")) ||
                    "1".equals(dynamicObject.getString("activitystatus"))){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Bills with no records are absent from the map rather than mapped to false. For example, id 7
     * with statuses "1" then "3" keeps TRUE, because putIfAbsent never replaces an existing TRUE,
     * while the reverse order overwrites FALSE with TRUE.
     */
    @ExcludeGeneratedReport
    public Map<Long, Boolean> isContainProCom(List<Long> appRemRegIds){
        Map<Long, Boolean> result = new HashMap<>(appRemRegIds.size());
        DynamicObject[] disInfos = WAIT_DIS_QUERY_SERVICE.queryByAppRemRegIds(appRemRegIds);
        for(DynamicObject dynamicObject : disInfos){
            Long appRemRegId = dynamicObject.getLong("appremregid");
            if("9".equals(dynamicObject.getString("activitystatus")) ||
                    "1".equals(dynamicObject.getString("activitystatus"))){
                result.put(appRemRegId, Boolean.TRUE);
            }else {
                result.putIfAbsent(appRemRegId, Boolean.FALSE);
            }
        }
        return result;
    }


    public List<DynamicObject> proPositionAddDarkPosition(List<DynamicObject> appDyn) {
        return APP_REM_REG_SERVICE.proPositionAddDarkPosition(appDyn);
    }

    public DynamicObject[] penPositionAddDarkPosition(DynamicObject[] appDyn) {
        return APP_REM_REG_SERVICE.penPositionAddDarkPosition(appDyn);
    }

    public DynamicObject mobilizeAddDarkPosition(DynamicObject appDyn) {
        return APP_REM_REG_SERVICE.mobilizeAddDarkPosition(appDyn);
    }

    public void updateVid(DynamicObject[] appRemRegDOArr) {
        APP_REM_REG_SERVICE.updateVid(appRemRegDOArr);
    }

    /**
     * Unlike the array overload, which only delegates, this overload loads the bills and then
     * saves them through HRBaseServiceHelper on entity soecadm_appremreg.
     */
    public void updateVid(List<Long> appRemRegIds) {
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        updateVid(appRemInfos);
        HRBaseServiceHelper appRemRegServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        appRemRegServiceHelper.save(appRemInfos);
    }
    /**
     * The map goes from bill id to explanation text. Each loaded bill's terminationexplain becomes
     * its text plus a localized suffix, and a null value is concatenated as the text null.
     */
    public void batchUpdateTerminaExplain(Map<Long, String> terminateActivity) {
        List<Long> ids = new ArrayList<>(terminateActivity.keySet());
        DynamicObject[] dynamicObjects = QUERY_SERVICE.getAppRemRegInfos(ids);
        for (DynamicObject obj : dynamicObjects) {
            Long id = obj.getLong("id");
            String explain = terminateActivity.get(id);
            obj.set("terminationexplain",
                    explain + ResManager.loadKDString("不通过", "AppRemRegApplicationService_0", "sihc-soecadm-business"));
        }
        APP_REM_REG_SERVICE.batchUpdateAll(dynamicObjects);
    }

    public List<Long> getAppremIdByAppremregIds(Set<Long> appremregIds) {
        return APP_REM_REG_SERVICE.getAppremIdByAppremregIds(appremregIds);
    }

    /**
     * Returns null for a null or empty id list.
     */
    public DynamicObject[] updateEffectDateFromDisp(List<Long> appremIds) {
        if (CollectionUtils.isEmpty(appremIds)) {
            return null;
        }
        DynamicObjectCollection dispObjs = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appremIds);
        DynamicObject[] appremEffectInfo = APPREM_QUREY_SERVICE.getAppremEffectInfo(appremIds);
        // For each apprem, the first dispatch row with the same appremid supplies effectdate and
        // cadrecategory. Apprems without a row keep their values but are still passed to
        // updateApprems and returned.
        for (DynamicObject appremObj : appremEffectInfo) {
            long appremId = appremObj.getLong("id");
            Optional<DynamicObject> first = dispObjs.stream().filter(disp -> disp.getLong("dispbatchapprem.appremid") == appremId).findFirst();
            first.ifPresent(object -> {
                appremObj.set("effectdate", object.getDate("dispbatchapprem.actuallyeffectdate"));
                appremObj.set("cadrecategory",object.get("dispbatchapprem.cadrecategory"));
            });
        }
        APP_REM_REG_SERVICE.updateApprems(appremEffectInfo);
        return appremEffectInfo;
    }

    /**
     * Returns null for a null or empty list; otherwise it returns whatever updateBillsValidStatus
     * returns for the synced affairs bills.
     */
    public DynamicObject[] updateEffectDateAndDispNoFromDisp(List<DynamicObject> appRemList) {
        if (CollectionUtils.isEmpty(appRemList)) {
            return null;
        }
        List<Long> appRemIdList = appRemList.stream().map(appRem->appRem.getLong("id")).collect(Collectors.toList());
        DynamicObjectCollection dispBatchList = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appRemIdList);

        // Selects affairs bills linked to any listed apprem on either the appoint side or the
        // removal side.
        QFilter qFilter = new QFilter("appointid", QCP.in, appRemIdList).or("rppointid", QCP.in, appRemIdList);
        List<DynamicObject> affairsList = CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_appremaffairs");
        affairsList.forEach(affairs->{
            dispBatchList.forEach(dispBatch->{
                // A row whose appremid matches appointid updates the a* fields and the appoint
                // cadre category. A bill matching on both sides gets both field groups, and when
                // several rows match, the last one processed wins.
                if(dispBatch.getLong("dispbatchapprem.appremid") == affairs.getLong("appointid")){
                    affairs.set("aeffectdate",dispBatch.getDate("dispbatchapprem.actuallyeffectdate"));
                    affairs.set("adispbatchnum",dispBatch.get("dispbatchnumber"));
                    affairs.set("appcadrecategory",dispBatch.get("dispbatchapprem.cadrecategory"));
                }
                if(dispBatch.getLong("dispbatchapprem.appremid") == affairs.getLong("rppointid")){
                    affairs.set("reffectdate",dispBatch.getDate("dispbatchapprem.actuallyeffectdate"));
                    affairs.set("rdispbatchnum",dispBatch.get("dispbatchnumber"));
                    affairs.set("remcadrecategory",dispBatch.get("dispbatchapprem.cadrecategory"));
                }
            });
        });
        AppRemAffairsService service = new AppRemAffairsService();
        // Each bill's job info is refreshed after the dispatch values are copied, so the refresh
        // sees the new dates and batch numbers.
        for(DynamicObject affair : affairsList){
            service.updateAppRemAffairsJobInfos(affair);
        }

        // All synced bills are set to VALID_DONE in one call, whether or not any dispatch row
        // matched them.
        return service.updateBillsValidStatus(affairsList.toArray(new DynamicObject[0]), AppRemValidStatusEnum.VALID_DONE);
    }
}
