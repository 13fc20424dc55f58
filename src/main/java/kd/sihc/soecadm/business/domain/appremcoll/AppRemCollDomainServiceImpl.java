/*
 * Builds summary records from application records, completes them by running completion strategies
 * that produce affair records, and updates summaries linked to registration records when those are
 * terminated. initAppRemColl copies each application's base, current-position, proposed-position
 * and registration data into a new summary, numbers the summaries and saves them. finishAppRemColl
 * groups summaries by their mapping attributes and runs all removal groups before any appointment
 * group. It then reloads the resulting affairs, copies extension fields onto them and pushes them
 * through validity and effect processing. The remaining public methods answer status and
 * latest-effect-date queries over the summaries of a list of application ids.
 */
package kd.sihc.soecadm.business.domain.appremcoll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sdk.sihc.soecadm.extpoint.IPersonAffairsService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinStrategyFactory;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.hdtc.ExtFieldsAssignService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.common.constants.hdtc.PropConstants;
import kd.sihc.soecadm.common.dto.disp.DispSuSpendEntity;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class AppRemCollDomainServiceImpl extends AbstractActivityBillCommonService
        implements AppRemCollDomainService {

    /**
     * Shared logger for the strategy-matching and completion traces written in finishAppRemColl
     * and getStrategyHandle.
     */
    private static final Log LOG = LogFactory.getLog(AppRemCollDomainServiceImpl.class);

    /**
     * Resolved once per instance through ServiceFactory and used only by assignExtFields to read
     * extension-field configuration and copy configured values.
     */
    private final ExtFieldsAssignService EXTFIELDS_ASSIGNSERVICE = (ExtFieldsAssignService)ServiceFactory.getService(ExtFieldsAssignService.class);
    /**
     * Used by assignExtFields to load application data for the affairs' appointid and rppointid
     * ids.
     */
    private final AppremQureyService APPREM_QUREYSERVICE = (AppremQureyService)ServiceFactory.getService(AppremQureyService.class);

    @Override
    public void initAppRemColl(DynamicObject[] appRemDOArr) {
        // 参数检查
        if (appRemDOArr == null || appRemDOArr.length == 0) {
            return;
        }
        /*
         * 1、遍历待初始化的任免申请单DO数组，逐条初始化
         *   1) 初始化基本信息
         *   2) 初始化任免职位信息
         *   3) 处理扩展字段
         * 2、批量保存待初始化的汇总单至DB
         */
        List<DynamicObject> dynamicObjectList = new ArrayList<>(appRemDOArr.length);
        // Each pass reads appremper before anything else, so every input record must carry an
        // appremper reference.
        for (DynamicObject appRemDO : appRemDOArr) {
            DynamicObject appRemPersonDO = appRemDO.getDynamicObject("appremper");
            String personType = appRemPersonDO.getString("type");
            // Records whose appremper type is "1" get no summary, so the output list can be
            // shorter than the input array.
            if(HRStringUtils.equals(personType,"1")){
                continue;
            }
            DynamicObject dynamicObject = AppRemCollRepository.getInstance().generateEmptyDynamicObject();
            // The object is added to the list before it is filled, so list order follows input
            // order minus the skipped records.
            dynamicObjectList.add(dynamicObject);
            initBaseInfo(appRemDO, dynamicObject);
            initPositionInfo(appRemDO, dynamicObject);
            // 处理扩展字段
            extHandle(appRemDO,dynamicObject);
        }
        // When every record was skipped, nothing is numbered or saved.
        if(CollectionUtils.isEmpty(dynamicObjectList)){
            return;
        }
        // This step and initFromAppRemReg receive the full input array, including skipped records;
        // they match back to summaries by id, so the extra records have no effect.
        initTempPositionInfo(appRemDOArr, dynamicObjectList);
        // 生成单据编号
        List<String> numbers = CodeRuleServiceHelper.getNumbers(AppRemCollRepository.getInstance().getEntityName(), dynamicObjectList);
        // Numbers are assigned by position, so this relies on getNumbers returning them in the
        // same order as dynamicObjectList.
        for (int i = 0; i < numbers.size(); i++) {
            dynamicObjectList.get(i).set("billno",numbers.get(i));
        }
        // Must run after initBaseInfo, because the lookup matches on the appremregid that
        // initBaseInfo copied onto each summary.
        initFromAppRemReg(appRemDOArr,dynamicObjectList);
        initModifyInfo(dynamicObjectList);
        // Audit fields are filled just before this, so every saved summary has creator and
        // timestamps set.
        AppRemCollRepository.getInstance().save(dynamicObjectList.toArray(new DynamicObject[0]));

    }
    //处理扩展字段
    private void extHandle(DynamicObject appRemDO, DynamicObject dynamicObject){
        // Reads the extension-field configuration for the summary entity once per application
        // record, then copies the configured fields from the application onto the new summary.
        ExtFieldsAssignService extFieldsAssignService = new ExtFieldsAssignService();
        // 获取人员任免汇总单的扩展字段配置
        List<DynamicObject> propList = extFieldsAssignService.getPropByEntityIdAndIsv(PropConstants.LOGICENTITYID_APPREMCOLL);
        if(CollectionUtils.isNotEmpty(propList)){
            extFieldsAssignService.assignExtFieldWithDynamicObjects(appRemDO,dynamicObject,propList);
        }
    }

    /**
     * @Description 修改信息赋值
     * @Param [dynamicObjectList]
     * @return void
     */
    private void initModifyInfo(List<DynamicObject> dynamicObjectList) {
        // One user id and one timestamp are shared by the whole batch, so all summaries saved
        // together get identical create and modify times.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        for (DynamicObject dynamicObject : dynamicObjectList) {
            // Only null fields are filled, so any value already set on the summary, for example by
            // extension-field copying, is kept.
            if(Objects.isNull(dynamicObject.get("creator"))) {
                dynamicObject.set("creator",currUserId);
            }
            if(Objects.isNull(dynamicObject.get("createtime"))) {
                dynamicObject.set("createtime",now);
            }
            if(Objects.isNull(dynamicObject.get("modifier"))) {
                dynamicObject.set("modifier",currUserId);
            }
            if(Objects.isNull(dynamicObject.get("modifytime"))) {
                dynamicObject.set("modifytime",now);
            }
        }
    }

    /**
     * @Description 任免登记赋值
     * @Param [appRemDOArr, dynamicObjectList]
     * @return void
     */
    private void initFromAppRemReg(DynamicObject[] appRemDOArr, List<DynamicObject> dynamicObjectList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Loads only isacrpersonnel and id for every distinct registration id in the input; the
        // set removes duplicates when several applications share a registration.
        QFilter qFilter = new QFilter("id","in",Arrays.stream(appRemDOArr).map(dy -> dy.get("appremregid")).collect(Collectors.toSet()));
        DynamicObject[] appRemRegDOArr = hrBaseServiceHelper.queryOriginalArray("isacrpersonnel,id", qFilter.toArray());
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // The first registration whose id equals the summary's appremregid wins; a summary
            // with no match keeps isacrpersonnel unset.
            Arrays.stream(appRemRegDOArr).filter(dy -> dy.getLong("id") == dynamicObject.getLong("appremregid")).findFirst()
                    .ifPresent(appRemRegDO -> dynamicObject.set("isacrpersonnel",appRemRegDO.get("isacrpersonnel")));
        }

    }

    /**
     * @Description 基本信息赋值
     * @Param [appRemDO对应任免申请单, dynamicObject对应人员任免汇总单]
     * @return void
     */
    private void initBaseInfo(DynamicObject appRemDO, DynamicObject dynamicObject) {
        // 组织赋值
        dynamicObject.set("org", appRemDO.get("org"));
        // 任免申请单赋值
        dynamicObject.set("appremid", appRemDO.get("id"));
        // 任免登记单赋值
        dynamicObject.set("appremregid", appRemDO.get("appremregid"));
        // Loads the linked registration by id to take its batch value, so appremregid must point
        // to an existing registration.
        DynamicObject appRemReg = CommonRepository.selectById(appRemDO.getLong("appremregid"),"soecadm_appremreg");
        dynamicObject.set("apprembatch",appRemReg.getString("apprembatch"));
        // 单据状态
        dynamicObject.set("billstatus", "A");
        dynamicObject.set("auditstatus", "A");

        // 任免类型的字典编号映射
        String appRemType = appRemDO.getString("appremtype");
        // appremtype "1" maps to the APPOINT number and "2" to the REMOVE number; any other code
        // leaves type as an empty string.
        String type = "";
        if (HRStringUtils.equals(appRemType, "1")) {
            type = AppRemTypeEnum.APPOINT.getNumber();
        }
        if (HRStringUtils.equals(appRemType, "2")) {
            type = AppRemTypeEnum.REMOVE.getNumber();
        }
        dynamicObject.set("type", type);

        // 获取人员、任免人员信息的单据引用
        DynamicObject personDO = appRemDO.getDynamicObject("hrperson");
        dynamicObject.set("person", personDO);
        DynamicObject appRemPersonDO = appRemDO.getDynamicObject("appremper");
        dynamicObject.set("appremper", appRemPersonDO);

        // Type "0" takes name and number from the hrperson reference. Any other type reaching here
        // takes only the name from appremper and leaves fullnumber unset.
        String personType = appRemPersonDO.getString("type");
        // 姓名与工号赋值  姓名编号
        if (HRStringUtils.equals(personType, "0")) {
            dynamicObject.set("fullname", Objects.requireNonNull(personDO).getString("name"));
            dynamicObject.set("fullnumber", Objects.requireNonNull(personDO).getString("number"));
        } else {
            dynamicObject.set("fullname", Objects.requireNonNull(appRemPersonDO).getString("name"));
        }

        // 是否主任职
        dynamicObject.set("ismainpost", appRemDO.get("ismainpost"));
        // 状态信息
        dynamicObject.set("status", "0");    // 执行状态
        // New summaries start with execution status "0" and sync status "0"; termAppRemColl later
        // treats status "0" as pending.
        dynamicObject.set("syncstatus", "0");    // 同步状态
    }

    /**
     * Copies the current company, department, position and job fields straight from the
     * application. Then it fills the appointment or removal position name according to appremtype.
     */
    private void initPositionInfo(DynamicObject appRemDO, DynamicObject dynamicObject) {
        dynamicObject.set("company", appRemDO.get("company"));
        // 现任职部门
        dynamicObject.set("department", appRemDO.get("department"));
        // 现任任职形式
        dynamicObject.set("postpattern", appRemDO.get("postpattern"));
        // 现任职务
        dynamicObject.set("job", appRemDO.get("job"));
        // 现任岗位
        dynamicObject.set("position", appRemDO.get("position"));
        // 虚拟岗位
        dynamicObject.set("stposition", appRemDO.get("stposition"));
        // 现任职务级别
        dynamicObject.set("joblevel", appRemDO.get("joblevel"));
        // 现任职务等级
        dynamicObject.set("jobgrade", appRemDO.get("jobgrade"));
        // 现任岗职类型
        dynamicObject.set("postype", appRemDO.get("postype"));
        // 任免类型
        dynamicObject.set("appointtype", appRemDO.get("appointtype"));
        // 拟任免职位
        // 单据的任免方式
        String appRemType = appRemDO.getString("appremtype");
        AppRemRegService appRemRegService = new AppRemRegService();
        // The appointment position name is filled only for code "1" and the removal position name
        // only for code "2", so each summary carries at most one of them.
        if (HRStringUtils.equals(appRemType, "1")) {

            String appointPositionName = appRemRegService.getAppointPositionName(appRemDO, true);
            dynamicObject.set("apositionname", appointPositionName);
        }
        if (HRStringUtils.equals(appRemType, "2")) {
            String removePositionName = appRemRegService.getRemovePositionName(appRemDO, true);
            dynamicObject.set("rpositionname", removePositionName);
        }

    }

    /**
     * Fetches effect data for all application ids in one call and gives each summary the first
     * entry whose appremId equals its appremid. A summary with no matching entry keeps effectdate,
     * the t-prefixed fields and dispbatchnumber unset.
     */
    private void initTempPositionInfo(DynamicObject[] appRemDOArr, List<DynamicObject> dynamicObjectList) {
        // 拟生效信息
        List<Long> appRemIdList = Arrays.stream(appRemDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        List<DispSuSpendEntity> dispSuSpendEntityList = ((DispBatchApplicationService) ServiceFactory.getService(DispBatchApplicationService.class)).getEffectDateAndDispSuSpendInfoByAppremIds(appRemIdList);
        for (DynamicObject dynamicObject : dynamicObjectList) {
            dispSuSpendEntityList.stream().filter(entity -> dynamicObject.getLong("appremid") == entity.getAppremId()).findFirst()
                    .ifPresent(entity -> {
                        dynamicObject.set("effectdate",entity.getActuallyEffectDate());
                        DynamicObject obj = entity.getObj();
                        // 拟生效信息赋值
                        if(Objects.nonNull(obj)){
                            dynamicObject.set("tcompany",obj.get("company"));
                            dynamicObject.set("tdepartment",obj.get("department"));
                            dynamicObject.set("tpostpattern",obj.get("postpattern"));
                            dynamicObject.set("tjob",obj.get("job"));
                            dynamicObject.set("tposition",obj.get("position"));
                            dynamicObject.set("tstposition",obj.get("stposition"));
                            dynamicObject.set("tjoblevel",obj.get("joblevel"));
                            dynamicObject.set("tjobgrade",obj.get("jobgrade"));
                            dynamicObject.set("tcadrecategory",obj.get("cadrecategory"));
                        }
                        // 派批量信息赋值
                        dynamicObject.set("dispbatchnumber",entity.getDispBatchNumber());
                    });
        }
    }

    /**
     * 完成人员任免汇总单
     *
     * @param appRemCollFinishBOList 待完成的人员任免汇总单
     */
    @Override
    public void finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // 业务方式: 单据提交后数据处理流程 [按照不同的类型进行拆分]
        LOG.info("AppRemColl_finish bo:{}", appRemCollFinishBOList);
        // 参数检查
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return;
        }

        // Summaries are bucketed by a MappingStrategyBO key built from each summary's own fields,
        // and each bucket is passed to one strategy.
        Map<MappingStrategyBO, List<AppRemCollFinishBO>> map = getMappingStrategyBOListMap(appRemCollFinishBOList);
        //新增人员任免事项(返回的事项集合DO)，先处理免职再处理任职
        DynamicObjectCollection appRemAffairList = new DynamicObjectCollection();
        // Two passes over the same map make every removal group finish before any appointment
        // group. Groups whose type maps to neither enum value are never handed to a strategy.
        map.forEach((mappingStrategyBO, boList) -> {
            if (AppRemTypeEnum.REMOVE == mappingStrategyBO.getAppRemTypeEnum()) {
                // A group with no matching strategy returns null and contributes no affairs.
                Optional.ofNullable(getStrategyHandle(mappingStrategyBO, boList)).ifPresent(appRemAffairList::addAll);
            }
        });
        map.forEach((mappingStrategyBO, boList) -> {
            if (AppRemTypeEnum.APPOINT == mappingStrategyBO.getAppRemTypeEnum()) {
                Optional.ofNullable(getStrategyHandle(mappingStrategyBO, boList)).ifPresent(appRemAffairList::addAll);
            }
        });

        List<Long> appRemAffairIdList = appRemAffairList.stream().map((appRemAffair)->{return appRemAffair.getLong("id");}).collect(Collectors.toList());
        // Affairs are reloaded by id, so the extension fields and plugin changes below apply to
        // the loaded copies, not to the objects the strategies returned.
        List<DynamicObject> selAppRemAffairList = CommonRepository.selectByIdList(appRemAffairIdList,"soecadm_appremaffairs");
        List<DynamicObject> collsList = appRemCollFinishBOList.stream().map(AppRemCollFinishBO::getDyObj).collect(Collectors.toList());
        assignExtFields(selAppRemAffairList, collsList);

        // 扩展插件同步汇总单字段到人员任免事项
        PluginProxy<IPersonAffairsService> pluginProxy = PluginProxy.create(IPersonAffairsService.class, "kd.sdk.sihc.soecadm.extpoint.IPersonAffairsService#syncCollToAffairFields");
        // Runs the registered syncCollToAffairFields extension, if one is present, with the
        // summaries and the reloaded affairs. Its return value is ignored.
        pluginProxy.callReplaceIfPresent(plugin ->{
            IPersonAffairsService personAffairsService = (IPersonAffairsService) plugin;
            if(personAffairsService!=null){
                personAffairsService.syncCollToAffairFields(collsList,selAppRemAffairList);
            }
            return null;
        });
        //待处理的人员任免事项
        DynamicObjectCollection pendingAffairs = new DynamicObjectCollection();
        pendingAffairs.addAll(selAppRemAffairList);
        AppRemAffairsService appRemAffairsService = (AppRemAffairsService)ServiceFactory.getService(AppRemAffairsService.class);
        //置为有效等待
        appRemAffairsService.updateBillsValidStatus(pendingAffairs.toArray(new DynamicObject[0]), AppRemValidStatusEnum.VALID_WAIT);
        //获取需生效的事项单据
        DynamicObjectCollection needAffairsBill = appRemAffairsService.getNeedAffairsEffectBillsWithAffairs(pendingAffairs.toArray(new DynamicObject[0]), false);
        //同步事项
        appRemAffairsService.checkIsExistMoreSmallNumAffairsAndDelete(needAffairsBill);
        appRemAffairsService.deleteBillAffairsEffectAndExecute(needAffairsBill);
    }

    /**
     * Builds a new key per summary: isacrpersonnel "1" and ismainpost "1" become true, type and
     * appremper.type go through getByCode. Two summaries share a group only when MappingStrategyBO
     * treats their keys as equal.
     */
    private Map<MappingStrategyBO, List<AppRemCollFinishBO>> getMappingStrategyBOListMap(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        Map<MappingStrategyBO, List<AppRemCollFinishBO>> map = appRemCollFinishBOList.stream().collect(
                Collectors.groupingBy(appRemCollFinishBO -> {
                    DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
                    MappingStrategyBO mappingStrategyBO = new MappingStrategyBO();
                    // 取值
                    mappingStrategyBO.setAcrPersonnel(HRStringUtils.equals(appRemCollDO.getString("isacrpersonnel"), "1"));
                    mappingStrategyBO.setAppRemTypeEnum(AppRemTypeEnum.getByCode(appRemCollDO.getString("type")));
                    mappingStrategyBO.setMainPost(HRStringUtils.equals(appRemCollDO.getString("ismainpost"), "1"));
                    mappingStrategyBO.setAppRemPersonType(AppRemPersonType.getByCode(appRemCollDO.getString(PropUtils.getKeyDot("appremper", "type"))));
                    return mappingStrategyBO;
                }
        ));
        return map;
    }

    /**
     * Looks up the strategy for one key and logs the summary ids, the key and the strategy class,
     * or "null" when none matches. It returns the strategy's affairs, or null when there is no
     * strategy.
     */
    private List<DynamicObject> getStrategyHandle(MappingStrategyBO mappingStrategyBO, List<AppRemCollFinishBO> boList) {
        AppRemCollFinishStrategy strategy = AppRemCollFinStrategyFactory.getStrategy(mappingStrategyBO);
        LOG.info("AppRemColl_matchStrategy, appRemCollIds:{}, mappingBO:{}, strategy:{}",
                boList.stream().map(bo -> bo.getDyObj().getLong("id")).collect(Collectors.toList()), mappingStrategyBO,
                strategy == null ? "null" : strategy.getClass().getName());
        if (Objects.nonNull(strategy)) {
            return strategy.finishAppRemColl(boList);
        }
        return null;
    }

    /**
     * 终止待终止的任免登记单关联的人员任免汇总单
     *
     * @param appRemRegIdList 待终止的任免登记单id列表
     */
    @Override
    public void termAppRemColl(List<Long> appRemRegIdList) {
        if (CollectionUtils.isEmpty(appRemRegIdList)) {
            return;
        }
        /*
         * 1、根据任免登记单ID列表，查询关联的人员任免汇总单
         * 2、逐条校验：任免状态（status）为待任免（0），则置为取消（2），并修改有效性（validstatus）为已取消（2）；已任免（1），且有效性（validstatus）为等待档案生效（0），则置为已取消（2）
         * 3、批量保存
         */
        QFilter appRemRegIdQF = new QFilter("appremregid", "in", appRemRegIdList);
        // Loads every summary whose appremregid is in the list; ids with no summaries simply add
        // nothing.
        DynamicObject[] dynamicObjects = AppRemCollRepository.getInstance().loadDynamicObjectArray(appRemRegIdQF.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A pending summary (status "0") becomes status "2" with validstatus "2". Because its
            // status is now "2", the next check skips it. Example: status "0"/validstatus "0" ends
            // as "2"/"2".
            if(HRStringUtils.equals(dynamicObject.getString("status"),"0")){
                dynamicObject.set("status","2");
                dynamicObject.set("validstatus","2");
            }
            // A done summary (status "1") still waiting on validstatus "0" keeps status "1" but
            // gets validstatus "2"; status "1" with any other validstatus is left unchanged.
            if(HRStringUtils.equals(dynamicObject.getString("status"),"1") && HRStringUtils.equals(dynamicObject.getString("validstatus"),"0")){
                dynamicObject.set("validstatus","2");
            }
        }
        AppRemCollRepository.getInstance().save(dynamicObjects);
    }

    /**
     * Computes nothing and always returns null, whatever the input.
     */
    @Override
    public List<AppRemCollEffectDateRange> setDateRange(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return null;
    }

    /**
     * 所有全职兼免的人员任免汇总都完成
     *
     * @param appRemIdList 任免申请id列表 [仅全职兼免的任免申请]
     * @return 是否全部完成，无汇总单时为false
     */
    @Override
    public boolean allFullTimeExemptCollFinish(List<Long> appRemIdList) {
        // 组装查询条件
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        // Only status is loaded; the answer depends purely on the status values of the matched
        // summaries.
        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("status", new QFilter[]{qFilter});
        if (ObjectUtils.isNotEmpty(appRemCollDys)) {
            String status = "";
            for(DynamicObject appRemCollDy : appRemCollDys){
                status = appRemCollDy.getString("status");
                // The first status other than "1" ends the scan with false. Example: statuses
                // "1","0" return false, and "1","1" return true.
                if(!"1".equals(status)){
                    return false;
                }
            }
            return true;
        }
        // No matching summaries, for example an id list that matches nothing, gives false rather
        // than true.
        return false;
    }

    /**
     * 最后一个全职兼免的人员任免单生效的时间
     *
     * @param appRemIdList 任免申请id列表
     * @return 最晚的生效日期，无汇总单时为null
     */
    @Override
    public java.util.Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList) {
        // 组装查询条件
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        // Loads only effectdate for the matched summaries and scans for the maximum.
        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("effectdate", new QFilter[]{qFilter});
        java.util.Date latestFinishDate = null;
        if (ObjectUtils.isNotEmpty(appRemCollDys)) {
            for(DynamicObject appRemCollDy : appRemCollDys){
                // While no date is held, the next record's date is taken even if it is null, so
                // leading null dates are skipped. Example: null, then a date, then a later date
                // gives the later one; all null gives null.
                if( null == latestFinishDate){
                    latestFinishDate = appRemCollDy.getDate("effectdate");
                }else if(appRemCollDy.getDate("effectdate") != null && appRemCollDy.getDate("effectdate").after(latestFinishDate)){
                    latestFinishDate = appRemCollDy.getDate("effectdate");
                }
            }
        }
        return latestFinishDate;
    }


    /**
     * Leaves the activity-bill generation hook of the base class empty, so this service generates
     * no bill through it.
     */
    protected void generateBill(DynamicObject activityBillDyn) {

    }

    /**
     * Returns null as this service's entity number.
     */
    @Override
    protected String getEntityNumber() {
        return null;
    }

    /**
     * Always reports false for merging.
     */
    protected boolean isMerge() {
        return false;
    }

    /**
     * Copies configured extension fields onto affairs in two phases: first from the linked
     * applications, then from the summaries. The summary phase runs second, so its writes come
     * after the application values.
     */
    private void assignExtFields(List<DynamicObject> selAppRemAffairList, List<DynamicObject> collsList) {
        //1.通用扩展字段取值
        List<DynamicObject> propWithAppRem =EXTFIELDS_ASSIGNSERVICE.getPropByEntityIdAndIsv(PropConstants.LOGICENTITYID_APPREM);
        List<DynamicObject> propWithAppRemColl =EXTFIELDS_ASSIGNSERVICE.getPropByEntityIdAndIsv(PropConstants.LOGICENTITYID_APPREMCOLL);

        // 获取通用扩展字段
        if(CollectionUtils.isNotEmpty(propWithAppRem)){
            // Collects both appointid and rppointid from every affair into one id list, so a
            // single query covers both the appointment and the removal side.
            List<Long> appRemIdList = new ArrayList<>(10);
            List<Long> appIdList = selAppRemAffairList.stream().map((appRemAffair)->{return appRemAffair.getLong("appointid");}).collect(Collectors.toList());
            List<Long> remIdList = selAppRemAffairList.stream().map((appRemAffair)->{return appRemAffair.getLong("rppointid");}).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(appIdList)){
                appRemIdList.addAll(appIdList);
            }
            if(CollectionUtils.isNotEmpty(remIdList)){
                appRemIdList.addAll(remIdList);
            }
            // 获取申请表信息
            DynamicObject[] appremInfos = APPREM_QUREYSERVICE.getAppremInfo4Disp(appRemIdList);
            // 遍历配置字段赋值到人员任免事项上
            if(HRArrayUtils.isNotEmpty(appremInfos)){
                // Each application is matched to every affair whose appointid or rppointid equals
                // its id, so one application can feed several affairs.
                Arrays.stream(appremInfos).forEach(appremInfo -> {
                    selAppRemAffairList.forEach(appRemAffair -> {
                        if(appRemAffair.getLong("appointid") == appremInfo.getLong("id") || appRemAffair.getLong("rppointid") == appremInfo.getLong("id")){
                            EXTFIELDS_ASSIGNSERVICE.assignExtFieldWithDynamicObjects(appremInfo, appRemAffair, propWithAppRem);
                        }
                    });
                });
            }
        }

        // Summary-level copying is done only when the summary entity has extension-field
        // configuration.
        if(CollectionUtils.isNotEmpty(propWithAppRemColl)){
            selAppRemAffairList.forEach(appRemAffair -> {
                collsList.forEach(coll -> {
                    // A summary feeds an affair when the affair's appointid or rppointid equals
                    // the summary's appremid, the application id that initBaseInfo set.
                    if(appRemAffair.getLong("appointid") == coll.getLong("appremid") || appRemAffair.getLong("rppointid") == coll.getLong("appremid")){
                        EXTFIELDS_ASSIGNSERVICE.assignExtFieldWithDynamicObjects(coll, appRemAffair, propWithAppRemColl);
                    }
                });
            });
        }

    }
}
