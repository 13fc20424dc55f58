/*
 * Coordinates dispatch batches (the 批量调配 bills) with their wait-dispatch rows and appointment
 * records through injected domain, query and application services. The OA callback path validates
 * the incoming batch id and probation periods. It then resolves per-row effective dates, pushes
 * the approval, lets the domain service write the OA fields, and afterwards syncs the main-info
 * view, the wait-dispatch statuses, the position names and the cadre-editor records. A second OA
 * path marks a batch and its wait-dispatch rows as status A unless the OA status is already D. The
 * remaining public methods delegate updates or assemble read models, and isNewDate4CadreInfoMan
 * groups one person's batch entries into cadre-info maps only when the requested record carries
 * that person's latest effective date.
 */
package kd.sihc.soecadm.business.application.service.disp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.disp.service.DispBatchDomainService;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispSuSpendQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.disp.DispSuSpendEntity;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;
import kd.sihc.soecadm.common.utils.NumberRangeCheckUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 批量调配
 *
 */
public class DispBatchApplicationService {

    /**
     * Shared logger, used mainly by the suspension lookup and the step-numbered trace messages in
     * isNewDate4CadreInfoMan.
     */
    private static final Log LOG = LogFactory.getLog(DispBatchApplicationService.class);

    private final DispBatchDomainService dispBatchDomainService = ServiceFactory.getService(DispBatchDomainService.class);

    private final AppRemCollRepository appRemCollRepository = AppRemCollRepository.getInstance();

    private final WaitDispDomainService waitDispDomainService = ServiceFactory.getService(WaitDispDomainService.class);

    private final ActivityBillApplicationService activityBillApplicationService = ServiceFactory
        .getService(ActivityBillApplicationService.class);

    private final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private final DispSuSpendQueryService dispSuSpendQueryService = ServiceFactory.getService(DispSuSpendQueryService.class);

    private final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);

    /**
     * Taken from the soebs ServiceFactory, whose result is cast to the field type, unlike the
     * fields above, which use this module's own ServiceFactory.
     */
    private final AppRemGenAppointEditorService appointEditorService = (AppRemGenAppointEditorService)
            kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);

    private final AppEdiRecordApplication appEdiRecordApplication = (AppEdiRecordApplication)
            kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);

    private final AppRemRegService appRemRegService = (AppRemRegService)
            kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

    private final AppRemRecApplicationService appRemRecService = (AppRemRecApplicationService)
            kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRecApplicationService.class);

    private final DispMainInfoViewApplicationService dispMainInfoViewApplicationService = ServiceFactory
        .getService(DispMainInfoViewApplicationService.class);


    public DispBatchApplicationService() {
    }

    /**
     * 根据id更新调配单据的单据状态
     */
    public void updateDispBatchStatus(List<Long> dispBatchIds, String billStatus) {
        // An empty list returns before the domain call; a null list throws NullPointerException
        // here.
        if (dispBatchIds.isEmpty()) {
            return;
        }
        dispBatchDomainService.updateDispBatchStatus(dispBatchIds, billStatus);
    }

    /**
     * 根据id更新调配单据的处理状态
     */
    public void updateDispBillStatus(List<Long> dispBatchIds, String billStatus) {
        // Passes the list straight through, without the empty-list guard that
        // updateDispBatchStatus applies.
        dispBatchDomainService.updateDispBillStatus(dispBatchIds, billStatus);
    }

    /**
     * 根据id更新OA应用后调配任命单相关字段
     */
    @ExcludeGeneratedReport
    public BizResult updateDispBatchByOAApi(final String id, final String dispbatchnumber,
                                            final String dispbatchtitle, final String dispbatchorg,
                                            final Date effectivedate, final Map<String, Object> extParams,
                                            final List<Map<String, Object>> effectivedates,
                                            final List<Map<String, String>> probtionperiods) {
        // Assigned inside the try below, so every later use sees either the loaded batches or an
        // early return.
        DynamicObject[] objs;
        //保存生效日期，参数格式：{9552718810785410307:2022-12-01,9552718868193521667:2022-12-05}   waitDispId:生效日期
        Map<Long, Date> map = new HashMap<>();
        try {
            // A non-numeric id makes Long.valueOf throw, and the catch turns that, or any query
            // failure, into SOEBSOI_001.
            objs = dispBatchDomainService.queryDispBatchByIds(Collections.singletonList(Long.valueOf(id)));
        } catch (Exception exception) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is invalid");
        }

        if (objs == null || objs.length == 0) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "data is invalid");
        }

        // 试用期长度合法性校验
        if (!Objects.isNull(probtionperiods) && !probtionperiods.isEmpty()) {
            // Every value in every map must pass NumberRangeCheckUtils.isNumberInRange; the first
            // failing value ends the call with SOEBSOI_005 before any data changes.
            for (Map<String, String> probtionperiod : probtionperiods) {
                for (Map.Entry<String, String> entry : probtionperiod.entrySet()) {
                    String value = entry.getValue();
                    boolean numberInRange = NumberRangeCheckUtils.isNumberInRange(value);
                    if (!numberInRange) {
                        return new BizResult(Boolean.FALSE, "SOEBSOI_005", " probtionperiod is illegal,please input string value between 1-60");
                    }
                }
            }

            // 试用期长度校验：同一人试用期只能有一个值
            // 步骤：1、获取所有waitDispId；2、查询所有waitDispId对应的任免档案； 3、封装数据到Map<String, Set<String>>中进行判断
            /*
             * appremperId
             * {
             *     set<probtionperiod>
             * }
             * 逻辑：如果当前appremperId对应map中的set有值且size=1，则通过；否则返回失败提示。
             */
            for (Map<String, String> probtionperiod : probtionperiods) {
                // Rebuilt for each map, so two wait-dispatch rows are compared only when they
                // appear in the same map of probtionperiods.
                Map<String, Set<String>> result = Maps.newHashMapWithExpectedSize(16);
                // Keys are wait-dispatch ids as strings; a non-numeric key throws
                // NumberFormatException, which is not caught in this method.
                List<Long> waitDispIds = probtionperiod.keySet().stream().map(Long::valueOf).collect(Collectors.toList());
                Map<Long, String> waitDisp2AppremperId = waitDispQueryService.queryAppremperByWaitDispId(waitDispIds);
                // Groups the probation values by appointment person. For example, {w1:"6",
                // w2:"12"} with both rows resolving to person P gives P -> {"6","12"}, which fails
                // below.
                waitDisp2AppremperId.forEach((waitDispId, appId) -> {
                    String trialPeriod = probtionperiod.get(String.valueOf(waitDispId));
                    // Null or empty values are skipped, so a blank entry never conflicts with a
                    // filled one for the same person.
                    if (trialPeriod == null || trialPeriod.isEmpty()) {
                        return;
                    }
                    Set<String> trialPeriods = result.computeIfAbsent(appId, k -> new HashSet<>());
                    trialPeriods.add(trialPeriod);
                });

                for (Map.Entry<String, Set<String>> entry : result.entrySet()) {
                    // A set with more than one distinct value means one person was given different
                    // probation lengths, so the call returns SOEBSOI_006.
                    if (!entry.getValue().isEmpty() && entry.getValue().size() > 1) {
                        return new BizResult(Boolean.FALSE, "SOEBSOI_006", " probtionperiod is illegal,please input same probtionperiod for same appremper");
                    }
                }
            }
        }

        if (!ArrayUtils.isEmpty(objs)) {

            // Gathers the waitdisp references from every dispbatchapprem entry of the loaded
            // batches; later steps reuse this list to query, update and sync the same rows.
            List<Long> collect = Lists.newArrayListWithCapacity(16);
            // 根据调配单据ID获取相应的调配流程信息
            for (DynamicObject obj : objs) {
                DynamicObjectCollection dispbatchapprem = obj.getDynamicObjectCollection("dispbatchapprem");
                collect.addAll(dispbatchapprem.stream().map(coll -> coll.getLong("waitdisp")).collect(Collectors.toList()));
            }

            // The loaded wait-dispatch rows drive the date loop and the approval call, and they
            // supply the appremregid values collected just after this.
            DynamicObject[] objects = waitDispQueryService.queryByIds(collect);

            //获取任免档案ID
            List<Long> appremregids = Arrays.stream(objects)
                    .map(dispatchObj -> dispatchObj.getLong("appremregid"))
                    .collect(Collectors.toList());
            // For each wait-dispatch row, the effective date comes from the first effectivedates
            // map keyed by the row id as a string, or from effectivedate when no map has that key.
            for (DynamicObject obj : objects) {
                EffectInfo effectInfo = new EffectInfo();
                // When effectivedates is null or empty, nothing is added to map, so the later
                // status update receives an empty date map.
                if (CollectionUtils.isNotEmpty(effectivedates)) {
                    long waitDispId = obj.getLong("id");
                    Optional<Map<String, Object>> first = effectivedates.stream().filter(effectivedateMap -> effectivedateMap.containsKey(String.valueOf(waitDispId))).findFirst();
                    //获取生效日期到dispEffectInfo
                    if (first.isPresent()) {
                        Object dateObj = first.get().get(String.valueOf(waitDispId));
                        try {
                            // A new formatter is built for each row; for example, "2022-12-01"
                            // parses to midnight of that day in the default time zone.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateFormat.parse(dateObj.toString());
                            effectInfo.setEffectDate(date);
                            map.put(waitDispId, date);
                        } catch (ParseException exception) {
                            // An unparsable string falls back to the batch-level effectivedate
                            // instead of failing the request.
                            map.put(waitDispId, effectivedate);
                            effectInfo.setEffectDate(effectivedate);
                        }
                    } else {
                        map.put(waitDispId, effectivedate);
                        effectInfo.setEffectDate(effectivedate);
                    }
                }
            }

            //流程审批通过接口
            activityBillApplicationService.batchThroughTaskForPosition(objects);

            // The approval call above has already run before the domain update, and bizResult
            // decides whether the sync steps below happen.
            BizResult bizResult = dispBatchDomainService.updateDispBatchByOAApi(id, dispbatchnumber, dispbatchtitle, dispbatchorg, effectivedate, extParams, effectivedates, probtionperiods);
            if (bizResult.getSuccess()) {
                //同步调配实体信息至调配主档信息表、干部信息呈现表
                List<DynamicObject> dispBatchApprems = dispBatchQueryService.queryMainViewInfoFromDispBatchApprem(collect);
                // Runs only on success: re-reads the dispbatchapprem entries for the collected
                // wait-dispatch ids and pushes them to the main-info and cadre views.
                dispMainInfoViewApplicationService.updateWaitDispAndAppremByAppremEntity4Oa(dispBatchApprems);
                // Sets each collected wait-dispatch row to status "1" with the dates from map;
                // rows missing from map get whatever the domain service does for absent keys.
                waitDispDomainService.updateDispStatusAndEffectDateByIds(collect, "1", map);
            }
            //更新岗位名称
            Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appremregids, true);
            // Position-name regeneration and the cadre-editor refresh below run whether or not
            // bizResult succeeded.
            nameMaps.forEach(appRemRecService::updateByAppRemReg);
            //更新干部信息呈现数据
            List<Person> personList = appointEditorService.genPersonList(
                    appremregids);
            // Rebuilds Person entries for the same appointment records and saves them to the
            // edit-record store, then the domain result is returned unchanged.
            appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
            return bizResult;
        }
        return new BizResult(Boolean.FALSE, "SOEBSOI_004", "data already update");
    }

    /**
     * oa调配单状态设置为异常
     */
    public BizResult updateErrorStatus4OAApi(String id) {
        // Both null and empty ids are rejected before any parsing.
        if (StringUtils.isEmpty(id)) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is empty");
        }
        DynamicObject[] objs;
        try {
            // The same id parsing and lookup as the OA update: a parse or query failure returns
            // SOEBSOI_001.
            objs = dispBatchDomainService.queryDispBatchByIds(Collections.singletonList(Long.valueOf(id)));
        } catch (Exception exception) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is invalid");
        }

        if (objs == null || objs.length == 0) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "data is invalid");
        }

        //查询oabillstatus='D'时不更新
        for (DynamicObject obj : objs) {
            String status = obj.getString("oabillstatus");
            // If any loaded batch already has OA status D, the method returns SOEBSOI_003 and
            // changes nothing.
            if (HRStringUtils.equals(status, "D")) {
                return new BizResult(Boolean.FALSE, "SOEBSOI_003", "oabillstatus is already sync sucessed!");
            }
        }
        // Only the in-memory objects are modified here; they are written by the update call
        // further down.
        Arrays.stream(objs).forEach(obj -> {
            obj.set("oabillstatus", "A");
            obj.set("dispbillstatus", "A");
        });

        List<Long> collect = Lists.newArrayListWithCapacity(16);
        for (DynamicObject obj : objs) {
            DynamicObjectCollection dispbatchapprem = obj.getDynamicObjectCollection("dispbatchapprem");
            // Reassigned on each pass, so the list holds the waitdisp ids of the last batch
            // iterated.
            collect = dispbatchapprem.stream().map(coll -> coll.getLong("waitdisp")).collect(Collectors.toList());
        }
        // The batches are saved first, and then their wait-dispatch rows are set to status A.
        dispBatchDomainService.update(objs);
        waitDispDomainService.updateDispStatusByIds(collect, "A");
        return new BizResult(Boolean.TRUE, "update success", "update success");

    }

    public void save(DynamicObject obj) {
        waitDispDomainService.save(obj);
    }

    /**
     * 暂停任免获取待暂停任免档案数据
     */
    public List<DispSuSpendEntity> getEffectDateAndDispSuSpendInfoByAppremIds(List<Long> appremIds) {
        // The result has one entry for each input id, in input order; a duplicate id yields a
        // duplicate entry.
        List<DispSuSpendEntity> result = Lists.newArrayListWithCapacity(appremIds.size());
        // Loads every suspension-related field row for the ids once, so the loop below only
        // filters in memory.
        DynamicObject[] allFileds = dispSuSpendQueryService.queryAllFiled(appremIds);
        // Rows carry the batch number and the entry's actual effective date and position names,
        // read through dispbatchapprem-prefixed keys.
        DynamicObjectCollection effectDates = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appremIds);
        for (Long appremId : appremIds) {
            // Takes the first effect-date row whose appointment id matches; with no match, the
            // date, batch number and both position names stay null.
            Optional<DynamicObject> first = effectDates.stream().filter(effectDate -> effectDate.getLong("dispbatchapprem.appremid") == appremId).findFirst();
            Date date = null;
            if (first.isPresent()) {
                date = first.get().getDate("dispbatchapprem.actuallyeffectdate");
                LOG.info("date is -> {}", date);
            }
            String dispBatchNumber = null;
            if (first.isPresent()) {
                dispBatchNumber = first.get().getString("dispbatchnumber");
            }
            String aPositionName = null;
            if (first.isPresent()) {
                aPositionName = first.get().getString("dispbatchapprem.apositionname");
            }
            String rPositionName = null;
            if (first.isPresent()) {
                rPositionName = first.get().getString("dispbatchapprem.rpositionname");
            }
            // Matches the field rows on their apprem value; when none matches, the entity is built
            // with a null object.
            Optional<DynamicObject> second = Arrays.stream(allFileds).filter(filed -> filed.getLong("apprem") == appremId).findFirst();
            DynamicObject obj = null;
            if (second.isPresent()) {
                obj = second.get();
            }

            // Each entity combines the effect-date row and the field row found for the same
            // appointment id.
            result.add(new DispSuSpendEntity(appremId, date, obj, dispBatchNumber, aPositionName, rPositionName));
        }
        return result;
    }

    public void update(DynamicObject[] objs) {
        dispBatchDomainService.update(objs);
    }

    public void updateBaseInfo(Long dispBatchId, String dispBatchNumber, Date dispDate) {
        dispBatchDomainService.updateBaseInfo(dispBatchId, dispBatchNumber, dispDate);
    }

    public DynamicObject getDyObjByBillNo(String billNo) {
        return dispBatchDomainService.getDyObjByBillNo(billNo);
    }

    /**
     * Turns each batch entry that has a probation period into a flat map of office fields, tagged
     * with the given org id; entries without the property or with a null value are skipped.
     */
    private List<Map<String, Object>> generateDispAppremMap4CadreInfoMan(List<DynamicObject> batchAppremNew, Long orgId){
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(10);
        for (DynamicObject batchApprem : batchAppremNew) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            // Entries lacking a probation period are dropped here, so the output can be shorter
            // than the input.
            if (!batchApprem.containsProperty("probtionperiod") || Objects.isNull(batchApprem.get("probtionperiod"))) {
                continue;
            }

            //试用期
            int probtionperiod = (int)getValue(batchApprem, "probtionperiod");
            // The probation length is unboxed from getValue's result and stored as probationmonth.
            map.put("probationmonth", probtionperiod);

            //任职生效日期
            Date actuallyEffectDate = (Date)getValue(batchApprem, "actuallyeffectdate");
            map.put("effectivedate", actuallyEffectDate);

            //是否主岗
            String isMainpost = (String)getValue(batchApprem, "ismainpost");
            map.put("ismainpost", isMainpost);

            //人员类型
            Long posType = (Long)getValue(batchApprem, "postype");
            map.put("postype", posType);

            //岗位类别
            Long cadRecategory = (Long)getValue(batchApprem, "cadrecategory");
            map.put("cadrecategory", cadRecategory);

            //岗位序列
            Long job = (Long)getValue(batchApprem, "job");
            map.put("job", job);

            //岗位层级
            Long stPosition = (Long)getValue(batchApprem, "stposition");
            map.put("stposition", stPosition);

            //职务
            Long position = (Long)getValue(batchApprem, "position");
            map.put("position", position);

            //任职形式
            String postpattern = (String)getValue(batchApprem, "postpattern");
            map.put("postpattern", postpattern);

            //部门
            Long adminOrg = (Long) getValue(batchApprem, "adminorg");
            // The adminorg value is stored under the key department, and company under company;
            // both arrive as ids because getValue reduces references to their id.
            map.put("department", adminOrg);

            //公司
            Long company = (Long) getValue(batchApprem, "company");
            map.put("company", company);

            //人员信息
            Long employeeId = batchApprem.getDynamicObject("appremper").getLong("employee.id");
            // The employee id comes from the appremper reference and is stored as empperson; the
            // person id below is what the caller groups on.
            map.put("empperson", employeeId);

            //人员
            Long personId = batchApprem.getDynamicObject("appremper").getLong("person.id");
            map.put("person", personId);

            //组织
            map.put("org", orgId);

            // Each map is added in entry order; the caller relies on the person key to merge maps
            // for one person.
            result.add(map);
        }
        return result;
    }

    /**
     * Reads a property defensively: it returns null when the object lacks the property or the
     * value is null.
     */
    private Object getValue(DynamicObject batchApprem, String paramName) {
        if (!batchApprem.containsProperty(paramName)) {
            return null;
        }

        Object o = batchApprem.get(paramName);
        if (!Objects.isNull(o)) {
            if (o instanceof Integer) {
                return (Integer)o;
            } else if (o instanceof String) {
                return (String)o;
            } else if (o instanceof Date) {
                return (Date)o;
            } else if (o instanceof Boolean) {
                return (Boolean)o;
            } else if (o instanceof DynamicObject) {
                // A referenced DynamicObject is reduced to its id as a long, which is why the
                // caller can cast reference fields to Long.
                return ((DynamicObject)o).getLong("id");
            }
            // The Integer, String, Date and Boolean branches return the same object; any other
            // type is also returned as is.
            return o;
        }

        return null;
    }

    /**
     * Returns cadre-info maps for the appointment record only when its batch entry carries the
     * latest actual effective date among that person's entries with a probation period in the same
     * batch; otherwise it returns an empty list.
     */
    public List<Map<String, Object>> isNewDate4CadreInfoMan(Long appremId, Boolean isCallBack) {
        LOG.info("isNewDate4CadreInfoMan1 appremId{},isCallBack{}", appremId, isCallBack);
        // Resolves the appointment record to its wait-dispatch row, which supplies the batch id
        // and the appointment person used for filtering.
        DynamicObject waitDispIdObj = waitDispQueryService.queryByAppRemId(appremId);
        long dispBatchId = waitDispIdObj.getLong("dispbatchid");
        long appremperId = waitDispIdObj.getDynamicObject("appremper").getLong("id");
        LOG.info("isNewDate4CadreInfoMan2 dispBatchId{},appremperId{}", dispBatchId, appremperId);
        //获取调配任免档案
        DynamicObject dispBatch = dispBatchQueryService.queryDispBatchById(dispBatchId);
        // The batch org id is copied into every output map, and billno becomes dispbillno in the
        // result.
        long orgId = dispBatch.getDynamicObject("org").getLong("id");
        String billNo = dispBatch.getString("billno");
        LOG.info("isNewDate4CadreInfoMan3 orgId{},billNo{}", orgId, billNo);
        // The batch entries are filtered next to those with a non-null probation period and the
        // same appremper as the requested record.
        DynamicObjectCollection dispBatchApprem = dispBatch.getDynamicObjectCollection("dispbatchapprem");

        //获取该任免档案的试用期非空且任免档案人员相同的数据
        List<DynamicObject> collect = dispBatchApprem.stream()
                .filter(batchApprem ->
                        batchApprem.containsProperty("probtionperiod") && !Objects.isNull(batchApprem.get("probtionperiod")))
                .filter(batchApprem -> batchApprem.getDynamicObject("appremper").getLong("id") == appremperId)
                .collect(Collectors.toList());
        // Records the size of the filtered entry list for tracing.
        LOG.info("isNewDate4CadreInfoMan4 collect size", collect.isEmpty() ? 0 : collect.size());

        //当前调配单中的满足条件的任免档案id
        List<Long> appremIds = collect.stream().map(c -> c.getLong("appremid")).collect(Collectors.toList());
        // Records how many appointment ids are used in the recall date lookup below.
        LOG.info("isNewDate4CadreInfoMan5 appremIds size", appremIds.isEmpty() ? 0 : appremIds.size());
        //撤销调配业务
        if (isCallBack) {
            //获取当前调配人员已经被调配的任免档案
            List<Map<Long, Date>> dates4Disp = appRemCollRepository.queryEffectDateByAppRemIds(appremIds);
            // Records how many date maps came back for the recalled records.
            LOG.info("isNewDate4CadreInfoMan6 dates4Disp size", dates4Disp.isEmpty() ? 0 : dates4Disp.size());
            //获取实际生效日期不相同的附任免档案
            for (DynamicObject object : collect) {
                // On recall, each entry's actual effective date is replaced in memory by the date
                // the collection repository holds for its appointment id, when that date exists
                // and differs.
                long dispAppremId = object.getLong("appremid");
                Date dispEffectDate = object.getDate("actuallyeffectdate");
                for (Map<Long, Date> dateMap : dates4Disp) {
                    Date effectDate = dateMap.get(dispAppremId);
                    //更新最新的生效日期
                    if (!Objects.isNull(effectDate) && dispEffectDate.compareTo(effectDate) != 0) {
                        // Only the loaded entry is changed here; the newer date then takes part in
                        // the maximum computed below.
                        object.set("actuallyeffectdate", effectDate);
                    }
                }
            }
        }

        //最新的生效日期，即一个人员只保留最大的生效日期
        Map<Object, Optional<DynamicObject>> maxDates = collect.stream()
                .collect(Collectors.groupingBy(apprem -> apprem.getDynamicObject("appremper").getLong("id"),
                        Collectors.maxBy(Comparator.comparing(actuallyeffectdate -> actuallyeffectdate.getDate("actuallyeffectdate")))));


        // The requested record must be among the filtered entries; if it lacks a probation period,
        // nothing is returned.
        Optional<DynamicObject> first = collect.stream().filter(apprem -> apprem.getLong("appremid") == appremId).findFirst();
        LOG.info("isNewDate4CadreInfoMan6 Optional<DynamicObject> first {}", first.isPresent());
        //判断appremId是否包含在maxDates中
        if (first.isPresent()) {
            Date date = first.get().getDate("actuallyeffectdate");
            // All filtered entries share appremperId, so this group exists whenever first is
            // present and holds the entry with the latest date.
            Date maxDate = maxDates.get(appremperId).get().getDate("actuallyeffectdate");
            LOG.info("isNewDate4CadreInfoMan7 date{} ,maxDate {}", date, maxDate);
            // Ties count as latest. For example, with entries E1 on day D1 and E2 on a later day
            // D2, asking for E1 returns an empty list, while asking for E2 returns both entries'
            // office maps.
            if (date.compareTo(maxDate) == 0) {
                //生成同步任免信息到干部信息呈现数据
                List<Map<String, Object>> maps = generateDispAppremMap4CadreInfoMan(collect, orgId);
                // Result maps hold person, empperson, org, dispbillno and an officeInfos list; the
                // office maps of all the person's filtered entries go into that list, not just the
                // latest one.
                List<Map<String, Object>> result = Lists.newArrayListWithCapacity(10);
                // Tracks persons already given a result map, so repeated persons append to the
                // existing officeInfos instead of creating a second map.
                Set<Object> sets = Sets.newHashSetWithExpectedSize(16);
                for (Map<String, Object> map : maps) {
                    Object o = map.get("person");
                    Object empperson = map.get("empperson");
                    Object org = map.get("org");
                    // For a repeated person, the existing result map is found by its person value
                    // and the office map is appended to its list.
                    if (sets.contains(o)) {
                        // 根据 person 找到map
                        Optional<Map<String, Object>> optional = result.stream().filter(m -> Objects.equals(m.get("person"), o)).findFirst();
                        if (optional.isPresent()) {
                            Map<String, Object> objectMap = optional.get();
                            List<Map<String, Object>> officeInfos = (List<Map<String, Object>>)objectMap.get("officeInfos");
                            officeInfos.add(map);
                            objectMap.put("officeInfos",officeInfos);
                        }
                    } else {
                        // The first map for a person creates the result map, using that map's
                        // empperson and org values.
                        sets.add(o);
                        Map<String,Object> resultMap = Maps.newHashMapWithExpectedSize(maps.size());
                        resultMap.put("person",o);
                        resultMap.put("empperson",empperson);
                        resultMap.put("org",org);
                        resultMap.put("dispbillno",billNo);
                        List<Map<String,Object>> list = Lists.newArrayListWithCapacity(10);
                        list.add(map);
                        resultMap.put("officeInfos",list);
                        result.add(resultMap);
                    }
                }

                // Records how many person groups are returned.
                LOG.info("isNewDate4CadreInfoMan8 result {}", result.isEmpty() ? 0 : result.size());
                return result;
            }
        }
        LOG.info("isNewDate4CadreInfoMan9 is null");
        // Reached when the requested record is not among the filtered entries or its date is below
        // the maximum; callers get an empty list, never null.
        return Lists.newArrayListWithExpectedSize(0);
    }
}
