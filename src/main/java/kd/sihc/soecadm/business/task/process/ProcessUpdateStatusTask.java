/*
 * Clears stale in-process flags on three kinds of bills once their processes have ended, but only
 * when AppConfigService's getIsShowExceedProcess returns true. The appremreg, motionpre and
 * demrecpre steps run in that order and follow one pattern. Each collects the ids of bills that
 * carry a true flag and passes them, with the bill key, to queryProcessDataAndGetBillId. That
 * method reads soecadm_orgprocessing records and returns, per bill, the employees whose records
 * have all ended; the step then sets the flags false and saves. appremreg has a single header
 * flag, while motionpre and demrecpre hold flags on sub-entry rows, which setFieldIdProcess
 * matches by employee.
 */
package kd.sihc.soecadm.business.task.process;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.business.service.config.AppConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

public class ProcessUpdateStatusTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(ProcessUpdateStatusTask.class);

    /**
     * One helper per entity read or written here; these helpers and the config service below are
     * created once per class and shared by every run.
     */
    private static final HRBaseServiceHelper SOECADM_ORGPROCESSING_HELPER =
            HRBaseServiceHelper.create("soecadm_orgprocessing");
    private static final HRBaseServiceHelper APPREMREG_SERVICE_HELPER =
            new HRBaseServiceHelper("soecadm_appremreg");
    private static final HRBaseServiceHelper SOECADM_MOTIONPRE_HELPER =
            new HRBaseServiceHelper("soecadm_motionpre");
    private static final HRBaseServiceHelper SOECADM_DEMRECPRE_HELPER =
            new HRBaseServiceHelper("soecadm_demrecpre");
    private static final AppConfigService APPCONFIG_SERVICE =
            ServiceFactory.getService(AppConfigService.class);

    /**
     * 定時任務執行真正入口
     *
     * @param requestContext 上下文
     * @param map            参数
     * @throws KDException 异常
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        LOG.info("ProcessUpdateStatusTask start: {}", DateUtils.now());
        try {
            // 参数信息 决定是否调用
            if (APPCONFIG_SERVICE.getIsShowExceedProcess()) {
                // A failure in any step jumps to the catch, so the later steps are skipped for
                // that run; the flags it did not reset stay true and are checked again on the next
                // run.
                checkAndSetAppRemReg();
                LOG.info("ProcessUpdateStatusTask checkAndSetAppRemReg end: {}", DateUtils.now());
                checkAndSetMotionPre();
                LOG.info("ProcessUpdateStatusTask checkAndSetMotionPre end: {}", DateUtils.now());
                checkAndSetDemRecPre();
            }
        } catch (Exception exception) {
            // The exception is logged, not rethrown, so the scheduler sees the run finish
            // normally.
            LOG.error("ProcessUpdateStatusTask error : ", exception);
        }
        LOG.info("ProcessUpdateStatusTask end: {}", DateUtils.now());
    }

    /**
     * soecadm_appremreg 数据更新逻辑
     */
    private void checkAndSetAppRemReg() {
        // 1.查询数据 isprocess=true
        QFilter isProcessFilter = new QFilter("isprocess", "=", true);
        // Only the ids are used, to select processing records; the flag is reset on a fresh query
        // below.
        DynamicObject[] dynamicObjects = APPREMREG_SERVICE_HELPER.query("id,isprocess",
                new QFilter[]{isProcessFilter});
        // No flagged bill means there is nothing to reset.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // 2.查询 组织过程处理明细记录 获取billid
        List<Long> billIds = Arrays.stream(dynamicObjects).map(dynamicObject ->
                dynamicObject.getLong("id")).collect(Collectors.toList());
        // Only the keys of this map are used. A bill is cleared when at least one of its employees
        // has all processes ended, whatever the other employees' records show, because the flag
        // sits on the bill header.
        Map<Long, List<Long>> employeeIdMap =
                queryProcessDataAndGetBillId("soecadm_appremreg", billIds);
        // 3.根据 billid和employeeid 修改 流程处理中 的信息
        QFilter idFilter;
        idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        DynamicObject[] appremRegs = APPREMREG_SERVICE_HELPER.query("id,isprocess",
                new QFilter[]{idFilter});
        // Every bill found through the key set is flagged false and then saved in one update call.
        Arrays.stream(appremRegs).forEach(appremReg ->
                appremReg.set("isprocess", false));
        APPREMREG_SERVICE_HELPER.update(appremRegs);
    }

    /**
     * soecadm_motionpre 数据更新逻辑
     */
    private void checkAndSetMotionPre() {
        // 1.查询数据 分录中 isprocess存在 = true
        QFilter isProcessFilter = new QFilter("soecadm_motionpjcard.mpsubentry.isprocess", "=", true);
        QFilter mIsProcessFilter = new QFilter("soecadm_motmeetpjcard.mmeetpsubentry.misprocess", "=", true);
        // Each card entry is queried separately, so a bill flagged in either entry is picked up;
        // the set below drops ids found by both queries.
        DynamicObject[] motionpjCards = SOECADM_MOTIONPRE_HELPER.query(
                new QFilter[]{isProcessFilter});
        DynamicObject[] mMotionpjCards = SOECADM_MOTIONPRE_HELPER.query(
                new QFilter[]{mIsProcessFilter});
        Set<Long> billIds = new HashSet<>(16);
        if (ArrayUtils.isNotEmpty(motionpjCards)) {
            Set<Long> pjList = Arrays.stream(motionpjCards).map(dynamicObject ->
                    dynamicObject.getLong("id")).collect(Collectors.toSet());
            billIds.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(mMotionpjCards)) {
            Set<Long> pjList = Arrays.stream(mMotionpjCards).map(dynamicObject ->
                    dynamicObject.getLong("id")).collect(Collectors.toSet());
            billIds.addAll(pjList);
        }
        // No bill has a true flag in either entry, so there is nothing to check.
        if (CollectionUtils.isEmpty(billIds)) {
            return;
        }
        Map<Long, List<Long>> employeeIdMap =
                queryProcessDataAndGetBillId("soecadm_motionpre", billIds);
        // 3.根据 billid和employeeid 修改 流程处理中 的信息
        QFilter idFilter;
        idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        // Bills are loaded with loadDynamicObjectArray, and setFieldIdProcess then reads and
        // changes their entry and sub-entry rows. The filter on the key set means every bill
        // returned has a list in employeeIdMap.
        DynamicObject[] motionPres = SOECADM_MOTIONPRE_HELPER.loadDynamicObjectArray(
                new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(motionPres)) {
            return;
        }
        // The same employee list is applied to both card entries, each with its own person and
        // flag field names.
        Arrays.stream(motionPres).forEach(motionPre -> {
            setFieldIdProcess(motionPre, employeeIdMap, "soecadm_motionpjcard",
                    "mpsubentry", "appremperson", "isprocess");
            setFieldIdProcess(motionPre, employeeIdMap, "soecadm_motmeetpjcard",
                    "mmeetpsubentry",
                    "mappremperson", "misprocess");
        });

        // Saves the changed sub-entry flags of all loaded bills together.
        SOECADM_MOTIONPRE_HELPER.update(motionPres);
    }

    /**
     * soecadm_demrecpre 数据更新逻辑
     */
    private void checkAndSetDemRecPre() {
        // 1.查询数据 分录中 isprocess存在 = true
        QFilter mIsProcessFilter = new QFilter("soecadm_meetrecpjcard.mrecsubentry.misprocess",
                "=", true);
        QFilter tIsProcessFilter = new QFilter("soecadm_talkrecpjcard.trecsubentry.tisprocess",
                "=", true);
        QFilter rIsProcessFilter = new QFilter("soecadm_recrescard.rrecsubentry.risprocess",
                "=", true);
        // There is one query per card entry, so a bill flagged in any of the three is collected;
        // the set merges ids that match more than one query.
        DynamicObject[] mCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{mIsProcessFilter});
        DynamicObject[] tCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{tIsProcessFilter});
        DynamicObject[] rCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{rIsProcessFilter});
        Set<Long> billIds = new HashSet<>(16);
        if (ArrayUtils.isNotEmpty(mCards)) {
            Set<Long> pjList = Arrays.stream(mCards).map(dynamicObject ->
                    dynamicObject.getLong("id")).collect(Collectors.toSet());
            billIds.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(tCards)) {
            Set<Long> pjList = Arrays.stream(tCards).map(dynamicObject ->
                    dynamicObject.getLong("id")).collect(Collectors.toSet());
            billIds.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(rCards)) {
            Set<Long> pjList = Arrays.stream(rCards).map(dynamicObject ->
                    dynamicObject.getLong("id")).collect(Collectors.toSet());
            billIds.addAll(pjList);
        }
        if (CollectionUtils.isEmpty(billIds)) {
            return;
        }
        Map<Long, List<Long>> employeeIdMap =
                queryProcessDataAndGetBillId("soecadm_demrecpre", billIds);
        // 3.根据 billid和employeeid 修改 流程处理中 的信息
        QFilter idFilter;
        idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        // As with motionpre, only bills that are map keys are loaded, so the lookup in
        // setFieldIdProcess finds a list for each bill.
        DynamicObject[] demRecPres = SOECADM_DEMRECPRE_HELPER.
                loadDynamicObjectArray(new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(demRecPres)) {
            return;
        }
        // Each of the three card entries is walked with its own sub-entry, person and flag field
        // names against the same employee list.
        Arrays.stream(demRecPres).forEach(demRecPre -> {
            setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_meetrecpjcard",
                    "mrecsubentry", "mappremperson",
                    "misprocess");
            setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_talkrecpjcard",
                    "trecsubentry", "tappremperson",
                    "tisprocess");
            setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_recrescard",
                    "rrecsubentry", "rappremperson",
                    "risprocess");
        });
        SOECADM_DEMRECPRE_HELPER.update(demRecPres);
    }

    /**
     * 查询组织过程处理明细, 按billid返回流程均已结束的员工id
     *
     * @param billKey    单据标识
     * @param billIdList 单据id集合
     * @return 数据
     */
    private Map<Long, List<Long>> queryProcessDataAndGetBillId(
            final String billKey, final Collection<Long> billIdList) {
        // The map is returned empty when no processing record exists for these bills; callers then
        // load by an empty key set.
        Map<Long, List<Long>> employeeIdMap = new HashMap<>(16);
        QFilter billkeyFilter = new QFilter("billkey",
                "=", billKey);
        QFilter billidFilter = new QFilter("billid",
                "in", billIdList);
        // Records are filtered by both bill key and bill id, so the same id under another bill key
        // is not picked up.
        DynamicObject[] dynamicObjects = SOECADM_ORGPROCESSING_HELPER.query(
                "id,billid,employeeid,enddate", new QFilter[]{billkeyFilter, billidFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return employeeIdMap;
        }
        Map<Long, List<DynamicObject>> recordsByBillId = Arrays.stream(dynamicObjects).collect(
                Collectors.groupingBy(dynamicObject ->
                        dynamicObject.getLong("billid")));
        // Builds a map from bill id to employee id to that employee's records, so the end-date
        // check can be made per employee within each bill.
        Map<Long, Map<Long, List<DynamicObject>>> groupedMap = recordsByBillId.entrySet().stream().
                collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream().
                        collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong(
                                "employeeid")))));
        // 已过结束时间才更新
        employeeIdMap = groupedMap.entrySet().
                stream().filter(entry -> entry.getValue().entrySet().stream()
                        .filter(dynEntry -> dynEntry.getValue().stream().noneMatch(process ->
                                process.getDate("enddate").after(
                                        DateUtils.getTodayStartDate()))).map(Map.Entry::getKey)
                        .count() > 0L).collect(Collectors.toMap(Map.Entry::getKey, entry ->
                        entry.getValue().entrySet().stream()
                                .filter(dynEntry -> dynEntry.getValue().stream()
                                        .noneMatch(process ->
                                                process.getDate("enddate").
                                                        after(DateUtils.getTodayStartDate()))).map(
                                                Map.Entry::getKey).collect(Collectors.toList())));
        // The statement above keeps an employee only when none of their records has an enddate
        // after the start of today, and keeps a bill only if it has such an employee. Example:
        // bill 10 has employee 1, with records ending yesterday and at today's midnight, and
        // employee 2, with one record ending tomorrow; bill 11 has only employee 3, ending
        // tomorrow. The result is {10: [1]}, and bill 11 is left out, so its flags stay true.
        return employeeIdMap;
    }

    /**
     * 设置处理中标识
     *
     * @param dynamicObject   单据
     * @param employeeIdMap   单据下明细员工
     * @param entryName       单据明细
     * @param subEntryName    子分录
     * @param appremPersonName  人员字段名
     * @param processName     流程中标识
     */
    private void setFieldIdProcess(final DynamicObject dynamicObject,
                                           final Map<Long, List<Long>> employeeIdMap,
                                           final String entryName,
                                           final String subEntryName,
                                           final String appremPersonName,
                                           final String processName) {
        DynamicObjectCollection objectCollection =
                dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects =
                    entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> {
                // The bill id is always a key of employeeIdMap because callers load only those
                // bills. A row is cleared when its person's employee id, read through the
                // employee.id path, is in the bill's list; rows of other employees keep their
                // flag.
                if (employeeIdMap.get(dynamicObject.getLong("id"))
                        .contains(entry.getLong(appremPersonName + ".employee.id"))) {
                    entry.set(processName, false);
                }
            });
        });
    }
}
