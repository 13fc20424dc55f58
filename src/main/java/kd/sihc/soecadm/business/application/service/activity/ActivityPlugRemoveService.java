/*
 * Works out, for business activity records and a list of workflow activity ids, which workflow
 * nodes exist, have run and are configured on each record's appRem entries, and inserts or removes
 * those per-appRem configuration rows. Each public query collects the appRem ids from the records'
 * "perpositionentity" entries and fetches appRem data or workflow runtime nodes per appRem. It
 * then folds the per-appRem results into a map keyed first by record id and then by requested
 * activity id. getActivityGroupIns combines wfNodeExist, wfNodeRan and the stored configuration
 * rows into one flag set per node. The plug/remove path validates the id sets, edits the queried
 * row lists in place and writes each appRem's list back.
 */
package kd.sihc.soecadm.business.application.service.activity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.sihc.soecadm.business.service.activity.ActivityGroupInsCommonService;
import kd.sdk.sihc.soecadm.business.service.workflow.WorkFlowManageApplicationService;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.common.enums.inv.InvMethodActivityConfig;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.util.StopWatch;

public class ActivityPlugRemoveService {


    /**
     * The service fields are static, so each is looked up through ServiceFactory once when the
     * class loads and is shared by every instance of this class.
     */
    private static final ActivityGroupInsCommonService GROUP_INS_SERVICE = ServiceFactory.getService(ActivityGroupInsCommonService.class);

    private static final WorkFlowExternalService WORK_FLOW_EXTERNAL_SERVICE = ServiceFactory.getService(WorkFlowExternalService.class);

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final WorkFlowManageApplicationService WORK_FLOW_MANAGE_SERVICE = ServiceFactory.getService(WorkFlowManageApplicationService.class);

    private static final AppremQureyService APPREM_QUREY_SERVICE = ServiceFactory.getService(AppremQureyService.class);

    private static final AppRemRegApplicationService APPREMREGAPPLICATIONSERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);

    private static final Log log = LogFactory.getLog(ActivityPlugRemoveService.class);

    /**
     * Wraps the single record in a one-element list and picks its entry from the batch result.
     * getActivityAppRemMapByActivityId keys every record by its "id", so the lookup finds this
     * record.
     */
    public Map<Long, ActivityNodeConf> getActivityGroupInsOne(DynamicObject bizActivityObjs, List<Long> activityIds) {
        Map<Long, Map<Long, ActivityNodeConf>> activitySelectInstance = getActivityGroupIns(Lists.newArrayList(bizActivityObjs), activityIds);
        return activitySelectInstance.get(bizActivityObjs.getLong("id"));
    }

    public Map<Long, Map<Long, ActivityNodeConf>> getActivityGroupIns(List<DynamicObject> bizActivityObjs, List<Long> activityIds) {
        return getActivityGroupIns(bizActivityObjs, this::getActivityAppRemMapByActivityId, activityIds);
    }


    /**
     * appRemIdMapFun supplies the record id to appRem id set mapping that drives the result. Its
     * keys must be record ids from bizActivityObjs, because the loop looks them up in
     * wfNodeExistMap and wfNodeRunMap, which are keyed that way. For every record id it returns,
     * each requested activity id gets a node configuration. All four flags stay false unless a
     * workflow node exists for that activity and the record's appRems have configuration rows.
     */
    public Map<Long, Map<Long, ActivityNodeConf>> getActivityGroupIns(List<DynamicObject> bizActivityObjs, Function<List<DynamicObject>, Map<Long, Set<Long>>> appRemIdMapFun, List<Long> activityIds) {

        // One StopWatch times two tasks: the two workflow queries together, then the configuration
        // query. Each start is paired with a stop before the next start, which Spring's StopWatch
        // requires.
        StopWatch stopWatch = new StopWatch();
        //查询是否配置流程节点
        stopWatch.start("wFNodeExist");
        // Both workflow maps are keyed record id then activity id, and each holds every requested
        // activity id, so later lookups by activityInsId find a value.
        Map<Long, Map<Long, Boolean>> wfNodeExistMap = this.wfNodeExist(bizActivityObjs, activityIds);
        Map<Long, Map<Long, Boolean>> wfNodeRunMap = this.wfNodeRan(bizActivityObjs, activityIds);
        stopWatch.stop();
        //查询办理事项配置
        stopWatch.start("getActivityGroupIns");
        Map<Long, List<Map<String, Object>>> appErmActivityIns = getActivityGroupIns(bizActivityObjs);
        stopWatch.stop();
        log.info("getActivityGroupIns_timePrint: {}", stopWatch.prettyPrint());
        //办事事项id,花名册id集合
        Map<Long, Set<Long>> activityAppRemMap = appRemIdMapFun
                .apply(bizActivityObjs);

        // Every record starts with an entry for each requested id set to all-false, so callers can
        // read any requested id without a null check even when nothing is configured.
        Map<Long, Map<Long, ActivityNodeConf>> result = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());

        activityAppRemMap.forEach((activityId, appRemIds) -> {
            Map<Long, ActivityNodeConf> activityInsResMap = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());
            result.put(activityId, activityInsResMap);
            for (Long activityInsId : activityIds) {
                activityInsResMap.put(activityInsId, new ActivityNodeConf(false, false, false, false));
            }
            // Pools the configuration rows of all appRems attached to this record. One record with
            // two appRems, each holding two rows, gives a four-row list here.
            List<Map<String, Object>> curActivityAllIns = appErmActivityIns.entrySet().stream()
                    .filter(mapEntry -> appRemIds.contains(mapEntry.getKey())).map(Map.Entry::getValue)
                    .flatMap(Collection::stream).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(curActivityAllIns)) {
                for (Long activityInsId : activityIds) {
                    Map<Long, Boolean> curWfNodeExist = wfNodeExistMap.get(activityId);
                    Map<Long, Boolean> curWfNodeRun = wfNodeRunMap.get(activityId);
                    // Boolean.TRUE.equals treats a missing entry the same as false.
                    if (Boolean.TRUE.equals(curWfNodeExist.get(activityInsId))) {
                        //配置了流程才进这个方法
                        boolean existActivity = curActivityAllIns.stream()
                                //过滤出本节点的数据
                                .filter(insMap -> activityInsId.equals(insMap.get("activity")) && "1".equals(insMap.get("status")))
                                //如果存在本节点任意记录 就显示
                                .anyMatch(ins -> "1".equals(ins.get("status")));
                        // The filter keeps only active rows (status "1") for this activity.
                        // mustActivity is then true if any of them is of type "1". For example,
                        // rows {activity 7, type "0", status "1"} and {activity 7, type "1",
                        // status "1"} give existActivity true and mustActivity true. With only the
                        // first row, mustActivity is false.
                        boolean mustActivity = curActivityAllIns.stream()
                                .filter(insMap -> activityInsId.equals(insMap.get("activity")) && "1".equals(insMap.get("status")))
                                //如果存在本节点的必选类型的记录 就方法配置
                                .anyMatch(ins -> "1".equals(ins.get("activitytype")));
                        Boolean wfNodeRun = curWfNodeRun.get(activityInsId);
                        // The first constructor argument is true because this branch runs only
                        // when the node is configured. The run flag comes straight from wfNodeRan
                        // for the same record and activity.
                        activityInsResMap.put(activityInsId, new ActivityNodeConf(true, wfNodeRun, existActivity, mustActivity));
                    }
                }
            }
        });
        return result;
    }


    /**
     * Single-record form of wfNodeExist; returns that record's activity id to flag map.
     */
    public Map<Long, Boolean> wfNodeExistOne(DynamicObject bizActivityObjs, List<Long> activityIds) {
        Map<Long, Map<Long, Boolean>> wfNodeExist = wfNodeExist(Lists.newArrayList(bizActivityObjs), activityIds);
        return wfNodeExist.get(bizActivityObjs.getLong("id"));
    }

    /**
     * A flag is true when the workflow runtime nodes of at least one of the record's appRems mark
     * that activity as a process node. appRems whose workflow query did not succeed contribute
     * nothing, so a record whose queries all failed gets false for every id.
     */
    public Map<Long, Map<Long, Boolean>> wfNodeExist(List<DynamicObject> bizActivityObjs, List<Long> activityIds) {


        List<Long> appRemIdList = this.getActivityAppRemIdList(bizActivityObjs);

        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfosById(appRemIdList);

        //花名册id,办事事项id,是否存在流程节点
        Map<Long, Map<Long, Boolean>> wfNodeExist = this.getWfNodeExist(appRemInfos, activityIds);

        //办事事项id,花名册id集合
        Map<Long, Set<Long>> activityAppRemMap = getActivityAppRemMapByActivityId(bizActivityObjs);

        Map<Long, Map<Long, Boolean>> result = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());

        activityAppRemMap.forEach((activityId, appRemIds) -> {
            // Defaults every requested id to false before any workflow data is looked at.
            Map<Long, Boolean> activityInsResMap = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());
            result.put(activityId, activityInsResMap);
            for (Long activityInsId : activityIds) {
                activityInsResMap.put(activityInsId, Boolean.FALSE);
            }
            List<Map<Long, Boolean>> curWFNodeConfig = wfNodeExist.entrySet().stream()
                    .filter(mapEntry -> appRemIds.contains(mapEntry.getKey())).map(Map.Entry::getValue)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(curWFNodeConfig)) {
                for (Long activityInsId : activityIds) {
                    // An OR across the record's appRems. With two appRems where only the second
                    // marks activity 5 as a process node, activity 5 is true.
                    boolean existWF = curWFNodeConfig.stream().anyMatch(insMap -> insMap.get(activityInsId));
                    activityInsResMap.put(activityInsId, existWF);
                }
            }
        });
        return result;
    }

    /**
     * 流程运行节点配置
     *
     * @return 流程运行节点id,运行节点配置
     */
    public Map<Long, RuntimeActivityConf> queryRuntimeActivityNodeSuperOne(DynamicObject bizActivityObj, List<Long> activityIds) {
        // The id is read before the call so the per-record result can be picked out of the batch
        // map.
        long id = (bizActivityObj.getLong("id"));
        return this.queryRuntimeActivityNodeSuper(Lists.newArrayList(bizActivityObj), activityIds).get(id);
    }

    /**
     * Unlike the other queries, the appRem ids queried here come from each entry's
     * "entryappremregid", converted through AppRemRegApplicationService. They are then matched
     * against the record's "appremid" values. Only runtime nodes whose appRem id appears among
     * those "appremid" values count toward that record.
     */
    public Map<Long, Map<Long, RuntimeActivityConf>> queryRuntimeActivityNodeSuper(List<DynamicObject> bizActivityObjs, List<Long> activityIds) {
        List<Long> appRemIdList = this.getActivityAppRemIdListByPerson(bizActivityObjs);

        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfosById(appRemIdList);

        //获取当前办事事项下 人的运行节点
        Map<Long, Map<Long, ProcessSelectParam>> wfNodeExist = this.getRuntimeActivityNodeInfoByActivityIds(appRemInfos, activityIds);

        //办事事项id,花名册id集合
        Map<Long, Set<Long>> activityAppRemMap = getActivityAppRemMapByActivityId(bizActivityObjs);

        Map<Long, Map<Long, RuntimeActivityConf>> result = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());

        activityAppRemMap.forEach((activityId, appRemIds) -> {
            Map<Long, RuntimeActivityConf> activityInsResMap = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());
            result.put(activityId, activityInsResMap);
            // Narrows the runtime nodes to the appRems of this record. If none match, the map is
            // empty and every predicate below tests false.
            Map<Long, Map<Long, ProcessSelectParam>> curWfNode = wfNodeExist.entrySet().stream()
                    .filter(mapEntry -> appRemIds.contains(mapEntry.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            //未配置流程的情况下都隐藏
            if (MapUtils.isNotEmpty(wfNodeExist)) {
                for (Long activityInsId : activityIds) {
                    Predicate<Map<Long, Map<Long, ProcessSelectParam>>> wfNodePre = param -> param.entrySet().stream().flatMap(paramEntry -> paramEntry.getValue().values().stream())
                            .filter(processSelectParam -> processSelectParam.getActivityId() == activityInsId).anyMatch(processSelectParam -> "1".equals(processSelectParam.getIsProcessNode()));
                    Predicate<Map<Long, Map<Long, ProcessSelectParam>>> afterNodePre = param -> param.entrySet().stream().flatMap(paramEntry -> paramEntry.getValue().values().stream())
                            .filter(processSelectParam -> processSelectParam.getActivityId() == activityInsId).anyMatch(paramEntry -> "1".equals(paramEntry.getIsInNodeAfter()));
                    Predicate<Map<Long, Map<Long, ProcessSelectParam>>> mustNodePre = param -> param.entrySet().stream().flatMap(paramEntry -> paramEntry.getValue().values().stream())
                            .filter(processSelectParam -> processSelectParam.getActivityId() == activityInsId).anyMatch(paramEntry -> "1".equals(paramEntry.getIsMustNode()));
                    Predicate<Map<Long, Map<Long, ProcessSelectParam>>> exampleExistPre = param -> param.entrySet().stream().flatMap(paramEntry -> paramEntry.getValue().values().stream())
                            .filter(processSelectParam -> processSelectParam.getActivityId() == activityInsId).anyMatch(paramEntry -> "1".equals(paramEntry.getIsExampleExist()));
                    Predicate<Map<Long, Map<Long, ProcessSelectParam>>> delStatus = param -> param.entrySet().stream().flatMap(paramEntry -> paramEntry.getValue().values().stream())
                            .filter(processSelectParam -> processSelectParam.getActivityId() == activityInsId).anyMatch(paramEntry -> "1".equals(paramEntry.getDelStatus()));
                    // Each predicate scans every node of this activity's rosters on its own, so
                    // and() joins "some roster has X" with "some roster has Y", and these need not
                    // be the same roster.
                    boolean hidden = wfNodePre.test(curWfNode);
                    // A node is selectable only when an instance exists, it is a process node and
                    // the delete status is "1". Each condition is checked across the record's
                    // appRems independently.
                    boolean select = exampleExistPre.and(wfNodePre).and(delStatus).test(curWfNode);
                    // Enabled needs a must node, the after-node flag and delete status "1", all as
                    // "1" strings from the workflow data.
                    boolean enable = mustNodePre.and(afterNodePre).and(delStatus).test(curWfNode);
                    activityInsResMap.put(activityInsId, new RuntimeActivityConf(hidden, select, enable));
                }
            } else {
                for (Long activityInsId : activityIds) {
                    activityInsResMap.put(activityInsId, new RuntimeActivityConf(false, false, false));
                }
            }
        });
        return result;
    }

    public Map<Long, Boolean> wfNodeRanOne(DynamicObject bizActivityObjs, List<Long> activityIds) {
        return this.wfNodeRan(Lists.newArrayList(bizActivityObjs), activityIds).get(bizActivityObjs.getLong("id"));
    }

    /**
     * A flag is true when the requested activity id is among the running activity definitions of
     * any appRem on the record. The running ids of all the record's appRems are merged into one
     * set first.
     */
    public Map<Long, Map<Long, Boolean>> wfNodeRan(List<DynamicObject> bizActivityObjs, List<Long> activityIds) {
        List<Long> appRemIdList = this.getActivityAppRemIdList(bizActivityObjs);

        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfosById(appRemIdList);

        //花名册id,在运行中的活动定义ID
        Map<Long, Set<Long>> activityWorkFlowActivity = WORK_FLOW_MANAGE_SERVICE.getAllActivityIdsByBill(appRemInfos);
        //办事事项id,花名册id集合
        Map<Long, Set<Long>> activityAppRemMap = getActivityAppRemMapByActivityId(bizActivityObjs);
        Map<Long, Map<Long, Boolean>> result = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());
        activityAppRemMap.forEach((activityId, appRemIds) -> {
            Map<Long, Boolean> activityInsResMap = Maps.newHashMapWithExpectedSize(activityAppRemMap.size());
            result.put(activityId, activityInsResMap);
            // Union over this record's appRems, so duplicates across appRems collapse and the
            // membership test below is one lookup per requested id.
            Set<Long> runActivityIds = activityWorkFlowActivity.entrySet().stream()
                    .filter(mapEntry -> appRemIds.contains(mapEntry.getKey())).map(Map.Entry::getValue)
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            if (CollectionUtils.isNotEmpty(runActivityIds)) {
                for (Long activityInsId : activityIds) {
                    activityInsResMap.put(activityInsId, runActivityIds.contains(activityInsId));
                }
            } else {
                for (Long activityInsId : activityIds) {
                    activityInsResMap.put(activityInsId, Boolean.FALSE);
                }
            }
        });
        return result;
    }


    /**
     * 通过花名册计算的是否存在流程
     */
    public Map<Long, Map<Long, Boolean>> getWfNodeExist(DynamicObject[] appRems, List<Long> activityIds) {
        // Runs one workflow query per appRem in sequence, so the cost grows with the number of
        // appRems. An appRem whose query reports no success gets no entry in the result.
        Map<Long, Map<Long, Boolean>> res = Maps.newHashMapWithExpectedSize(appRems.length);
        StopWatch stopWatch = new StopWatch();
        for (DynamicObject appRem : appRems) {
            // Task names carry the appRem primary key so the logged timing shows each appRem's
            // query time and processing time separately.
            stopWatch.start(appRem.getPkValue() + "_wFNodeExist_rpc");
            Map<String, Object> queRunActResult = WORK_FLOW_EXTERNAL_SERVICE.queryRuntimeActivityNode(appRem);
            stopWatch.stop();
            stopWatch.start(appRem.getPkValue() + "_wFNodeExist_biz");
            if (((Boolean) queRunActResult.get("success"))) {
                //{"delStatus":"0","activityId":1262416677568964608,"isProcessNode":"1","activityStatus":"0","isExampleExist":"0","isInNodeAfter":"0","activityName":"干部信息审查(0)","isMustNode":"0"}
                List<Map<String, Object>> data = (List<Map<String, Object>>) queRunActResult.get("data");
                // Maps each runtime node's activityId to whether isProcessNode is "1". A duplicate
                // activityId in the data makes Collectors.toMap throw IllegalStateException.
                Map<Long, Boolean> collect = data.stream().collect(Collectors.toMap(ins -> (Long) ins.get("activityId"), ins -> "1".equals(ins.get("isProcessNode"))));
                Map<Long, Boolean> map = Maps.newHashMapWithExpectedSize(activityIds.size());
                res.put(appRem.getLong("id"), map);
                for (Long activityInsId : activityIds) {
                    // Fills every requested id and uses false when the workflow returned no node
                    // for it. This guarantees the non-null values that wfNodeExist unboxes.
                    map.put(activityInsId, collect.get(activityInsId) == null ? Boolean.FALSE : collect.get(activityInsId));
                }
            }
            // The second task is stopped outside the success branch so that it is closed on every
            // iteration. A failed query would otherwise leave the watch running, and the next
            // start would throw IllegalStateException.
            stopWatch.stop();
        }
        log.info("getWfNodeExist_timePrint: {}", stopWatch.prettyPrint());
        return res;
    }

    /**
     * 获取花名册流程节点明细
     * 花名册id->流程节点id
     *
     * @return 花名册id<流程运行节点id,运行节点参数>
     */
    public Map<Long, Map<Long, ProcessSelectParam>> getRuntimeActivityNodeInfoByActivityIds(DynamicObject[] appRems, List<Long> activityIds) {
        // Same per-appRem workflow query as getWfNodeExist, but it keeps the full node attributes
        // instead of a single flag. An appRem whose query fails gets no entry.
        Map<Long, Map<Long, ProcessSelectParam>> res = Maps.newHashMapWithExpectedSize(appRems.length);
        StopWatch stopWatch = new StopWatch();
        for (DynamicObject appRem : appRems) {
            stopWatch.start(appRem.getPkValue() + "_wFNodeExist_rpc");
            Map<String, Object> queRunActResult = WORK_FLOW_EXTERNAL_SERVICE.queryRuntimeActivityNode(appRem);
            stopWatch.stop();
            stopWatch.start(appRem.getPkValue() + "_wFNodeExist_biz");
            if (((Boolean) queRunActResult.get("success"))) {
                //{"delStatus":"0","activityId":1262416677568964608,"isProcessNode":"1","activityStatus":"0","isExampleExist":"0","isInNodeAfter":"0","activityName":"干部信息审查(0)","isMustNode":"0"}
                List<Map<String, Object>> data = (List<Map<String, Object>>) queRunActResult.get("data");
                Map<Long, ProcessSelectParam> activityMap = Maps.newHashMapWithExpectedSize(data.size());
                res.put(appRem.getLong("id"), activityMap);
                for (Map<String, Object> runTimeActivityNode : data) {
                    Long activityId = (Long) runTimeActivityNode.get("activityId");
                    // Nodes for activities that the caller did not request are skipped. An appRem
                    // with none of the requested nodes still gets an empty inner map.
                    if (!activityIds.contains(activityId)) {
                        continue;
                    }
                    ProcessSelectParam processSelectParam = new ProcessSelectParam();
                    processSelectParam.setActivityId(activityId);
                    processSelectParam.setActivityName((String) runTimeActivityNode.get("activityName"));
                    processSelectParam.setActivityStatus((String) runTimeActivityNode.get("activityStatus"));
                    processSelectParam.setIsProcessNode((String) runTimeActivityNode.get("isProcessNode"));
                    processSelectParam.setIsInNodeAfter((String) runTimeActivityNode.get("isInNodeAfter"));
                    processSelectParam.setIsMustNode((String) runTimeActivityNode.get("isMustNode"));
                    processSelectParam.setIsExampleExist((String) runTimeActivityNode.get("isExampleExist"));
                    processSelectParam.setDelStatus((String) runTimeActivityNode.get("delStatus"));
                    // If the workflow returns the same activityId twice, the later node replaces
                    // the earlier one.
                    activityMap.put(activityId, processSelectParam);
                }
            }
            stopWatch.stop();
        }
        log.info("getWfNodeExist_timePrint: {}", stopWatch.prettyPrint());
        return res;
    }

    /**
     * 获取办理事项配置 -》 花名册id->办理事项配置(集合)
     *
     * @param bizActivityObjs
     * @return 办理事项配置集合
     */
    public Map<Long, List<Map<String, Object>>> getActivityGroupIns(List<DynamicObject> bizActivityObjs) {

        // The list may repeat an appRem id when several entries or records point to the same
        // appRem. The result is keyed by appRem id, so a repeat yields a single key.
        List<Long> appRemIdList = getActivityAppRemIdList(bizActivityObjs);
        //查询办理事项配置中间表
        Map<Long, List<Map<String, Object>>> groupIns = GROUP_INS_SERVICE.queryActivityGroupInsByIds(appRemIdList);
        //{1261979190776347648=[{"activity":1251658200304975872,"activitytype":"1","status":"1"}, {"activity":1251660285189153792,"activitytype":"0","status":"1"}]}
        log.info("ActivityPlugRemoveService.getActivityGroupIns: {}", groupIns);
        return groupIns;
    }

    /**
     * Splits the configured activities into two disjoint sets per record, based on the record's
     * comma-separated "invmethodoption". Activities whose configured method value is among the
     * chosen options are plugged; all the others are removed. For example, with activities A→"x",
     * B→"y", C→"x" and option "x", A and C are plugged and B is removed. Because the two sets
     * partition the same map, they never overlap. Both sets are empty only if the activity map
     * itself is empty, which checkParam rejects.
     */
    public void invPlugRemoveActivityIns(List<DynamicObject> bizActivityObjs) {

        Map<Long, Set<Long>> plugActivityMap = Maps.newHashMapWithExpectedSize(bizActivityObjs.size());
        Map<Long, Set<Long>> removeActivityMap = Maps.newHashMapWithExpectedSize(bizActivityObjs.size());
        for (DynamicObject bizActivityObj : bizActivityObjs) {
            String invMethodStr = bizActivityObj.getString("invmethodoption");
            Set<String> invMethodSet = Arrays.stream(invMethodStr.split(",")).collect(Collectors.toSet());

            Set<Long> plugActivityIds = InvMethodActivityConfig.getInvMethodActivityMap().entrySet().stream().filter(map -> invMethodSet.contains(map.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
            plugActivityMap.put(bizActivityObj.getLong("id"), plugActivityIds);

            Set<Long> removeActivityIds = InvMethodActivityConfig.getInvMethodActivityMap().entrySet().stream().filter(map -> !invMethodSet.contains(map.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
            removeActivityMap.put(bizActivityObj.getLong("id"), removeActivityIds);
        }
        this.plugRemoveActivityIns(bizActivityObjs, plugActivityMap, removeActivityMap);
    }

    /**
     * Computes the edited configuration rows, then writes back each appRem's full row list through
     * updateActivityGroupIns, keyed by appRem id.
     */
    public void plugRemoveActivityIns(List<DynamicObject> bizActivityObjs, Map<Long, Set<Long>> plugActivityIdList, Map<Long, Set<Long>> removeActivityIdList) {

        Map<Long, List<Map<String, Object>>> activityGroupIns = getPlugRemoveActivityGroupIns(bizActivityObjs, plugActivityIdList, removeActivityIdList);
        //更新办理事项配置中间表
        activityGroupIns.forEach(GROUP_INS_SERVICE::updateActivityGroupIns);
    }


    /**
     * Validates every record's id sets before querying anything, so bad input throws before any
     * data is read. Edits the row lists held in the queried map in place and returns that same
     * map, so the edits are the returned data. An appRem shared by two records is edited once per
     * record, and the second record's changes apply on top of the first. Each appRem must have a
     * list in the queried map, since it is used without a null check.
     */
    public Map<Long, List<Map<String, Object>>> getPlugRemoveActivityGroupIns(List<DynamicObject> bizActivityObjs, Map<Long, Set<Long>> plugActivityIdList, Map<Long, Set<Long>> removeActivityIdList) {
        log.info("getPlugActivityIns.plugActivityIdList: {}", plugActivityIdList);
        log.info("getPlugActivityIns.removeActivityIdList: {}", removeActivityIdList);
        //参数校验
        for (DynamicObject activityObj : bizActivityObjs) {

            Set<Long> plugActivityIds = plugActivityIdList.get(activityObj.getLong("id"));
            Set<Long> removeActivityIds = removeActivityIdList.get(activityObj.getLong("id"));
            checkParam(plugActivityIds, removeActivityIds);
        }

        //获取所有办事事项的办理事项配置
        Map<Long, List<Map<String, Object>>> activityGroupInsMap = getActivityGroupIns(bizActivityObjs);

        //办事事项id,花名册id集合
        Map<Long, Set<Long>> activityAppRemIdMap = getActivityAppRemMapByActivityId(bizActivityObjs);

        //遍历所有办事事项
        for (DynamicObject activityObj : bizActivityObjs) {
            Set<Long> plugActivityIds = plugActivityIdList.get(activityObj.getLong("id"));
            Set<Long> removeActivityIds = removeActivityIdList.get(activityObj.getLong("id"));

            Set<Long> curAppRemIds = activityAppRemIdMap.get(activityObj.getLong("id"));
            for (Long curAppRemId : curAppRemIds) {
                List<Map<String, Object>> curActivityIns = activityGroupInsMap.get(curAppRemId);
                if (CollectionUtils.isNotEmpty(plugActivityIds)) {
                    // Plug runs before remove. Because checkParam forbids overlap, the two steps
                    // touch different activity ids and their order does not change the outcome.
                    doPlugRemoveActivityIns(curActivityIns, plugActivityIds);
                }
                if (CollectionUtils.isNotEmpty(removeActivityIds)) {
                    doRemoveActivityIns(curActivityIns, removeActivityIds);
                }
            }
        }
        log.info("getPlugActivityIns.appErmActivityIns: {}", activityGroupInsMap);
        return activityGroupInsMap;
    }

    /**
     * Rejects a record whose plug and remove sets are both null or empty, and rejects any id that
     * appears in both sets. For example, plug {1,2} and remove {2,3} share 2 and throw
     * KDBizException.
     */
    private void checkParam(Set<Long> plugActivityIds, Set<Long> removeActivityIds) {
        if (CollectionUtils.isEmpty(plugActivityIds) && CollectionUtils.isEmpty(removeActivityIds)) {
            throw new KDBizException("The active plug and unplug parameters cannot all be empty");
        }
        if (CollectionUtils.isNotEmpty(plugActivityIds) && CollectionUtils.isNotEmpty(removeActivityIds)) {
            // retainAll runs on a copy so the caller's plug set is not modified.
            Set<Long> validatePlugActivityIds = Sets.newHashSet(plugActivityIds);
            validatePlugActivityIds.retainAll(removeActivityIds);
            if (CollectionUtils.isNotEmpty(validatePlugActivityIds)) {
                throw new KDBizException("The active plug and unplug parameters cannot overlap");
            }
        }
    }

    /**
     * Appends a new row for a plug id only when no existing row for that activity is of type "1"
     * or has status "1". A row {activity 9, type "0", status "0"} does not count, so a fresh
     * active row for 9 is added beside it. String.valueOf compares the stored values as text
     * whatever their type.
     */
    private void doPlugRemoveActivityIns(List<Map<String, Object>> curActivityIns, Set<Long> activityPlugIds) {
        List<Map<String, Object>> plugActivities = Lists.newArrayList();

        // New rows are collected separately and appended after the loop, so the stream never sees
        // rows added by this call. Ids in a set are unique, so each id adds at most one row.
        for (Long activityPlugId : activityPlugIds) {
            //判读是否存在
            boolean noExistActivityInsCnf = curActivityIns.stream().noneMatch(activityIns -> {
                Long activityInsId = (Long) activityIns.get("activity");
                if (activityPlugId.equals(activityInsId)) {
                    return "1".equals(String.valueOf(activityIns.get("activitytype")))
                            || "1".equals(String.valueOf(activityIns.get("status")));
                }
                return false;
            });
            //不存在则需要插入,否则不作为
            if (noExistActivityInsCnf) {
                Map<String, Object> addActivityIns = createOneActivityIns(activityPlugId);
                plugActivities.add(addActivityIns);
            }
        }
        log.info("doPlugActivityIns.plugActivities_plug_before: {}", plugActivities);
        curActivityIns.addAll(plugActivities);
        log.info("doPlugActivityIns.plugActivities_plug_after: {}", curActivityIns);
    }

    private void doRemoveActivityIns(List<Map<String, Object>> curActivityIns, Set<Long> activityRemoveIds) {
        log.info("getPlugActivityIns.doRemoveActivityIns_before: {}", curActivityIns);
        // Drops every row for a removed activity, regardless of its status or type.
        curActivityIns.removeIf(activityIns -> {
            Long activityInsId = (Long) activityIns.get("activity");
            return activityRemoveIds.contains(activityInsId);
        });
        log.info("getPlugActivityIns.doRemoveActivityIns_after: {}", curActivityIns);
    }


    /**
     * Builds a row in the same shape the queries read: the activity id is stored boxed as a Long,
     * so equals against Long ids matches, with type "0" (not must) and status "1" (active).
     */
    private static Map<String, Object> createOneActivityIns(long activityId) {
        Map<String, Object> activityMap = Maps.newHashMapWithExpectedSize(3);
        activityMap.put("activity", activityId);
        activityMap.put("activitytype", "0");
        activityMap.put("status", "1");

        return activityMap;
    }

    /**
     * Flattens the "appremid" of every entry of every record. Duplicates are kept and order
     * follows records and entries.
     */
    public List<Long> getActivityAppRemIdList(List<DynamicObject> bizActivityObjs) {
        List<Long> appRemIdList = bizActivityObjs.stream()
                .map(obj -> obj.getDynamicObjectCollection("perpositionentity"))
                .flatMap(col -> col.stream().map(entry -> entry.getLong("appremid")))
                .collect(Collectors.toList());
        return appRemIdList;
    }

    /**
     * Gives each record id the set of appRem ids from its entries. If two records share an id, the
     * merge function keeps the first record's set.
     */
    public Map<Long, Set<Long>> getActivityAppRemMapByActivityId(List<DynamicObject> bizActivityObjs) {
        Map<Long, Set<Long>> activityAppRemMap = bizActivityObjs.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"),
                        obj -> obj.getDynamicObjectCollection("perpositionentity").stream()
                                .map(entry -> entry.getLong("appremid"))
                                .collect(Collectors.toSet()), (k1, k2) -> k1));
        return activityAppRemMap;
    }

    /**
     * 根据办事事项查询所有相关花名册 申请花名册
     */
    public List<Long> getActivityAppRemIdListByPerson(List<DynamicObject> bizActivityObjs) {
        // Uses "entryappremregid" instead of "appremid" and removes duplicates, then asks
        // AppRemRegApplicationService to turn those ids into appRem ids.
        Set<Long> collect = bizActivityObjs.stream()
                .map(obj -> obj.getDynamicObjectCollection("perpositionentity"))
                .flatMap(col -> col.stream().map(entry -> entry.getLong("entryappremregid")))
                .collect(Collectors.toSet());
        return APPREMREGAPPLICATIONSERVICE.getAppremIdByAppremregIds(collect);
    }

    /**
     * 根据花名册获取 名册的运行节点参数和当前活动节点是否必到
     */
    public Map<Long, Map<Long, ProcessSelectParam>> getRuntimeActivityNodeInfoByAppremRegIds(List<Long> appremRegIds) {
        // Looks up appRems by these ids and returns every runtime node of each appRem, with no
        // filter on activity ids and no timing. Like the other workflow lookups, an appRem whose
        // query does not succeed gets no entry.
        Map<Long, Map<Long, ProcessSelectParam>> res = Maps.newHashMapWithExpectedSize(16);
        //根据入调转离流程中的实例id集合查询花名册id集合
        DynamicObject[] appremIds = APPREM_QUREY_SERVICE.getAppRemIdsByAppremRegId(appremRegIds);

        for (DynamicObject appRem : appremIds) {
            Map<String, Object> queRunActResult = WORK_FLOW_EXTERNAL_SERVICE.queryRuntimeActivityNode(appRem);
            if (((Boolean) queRunActResult.get("success"))) {
                //{"delStatus":"0","activityId":1262416677568964608,"isProcessNode":"1","activityStatus":"0","isExampleExist":"0","isInNodeAfter":"0","activityName":"干部信息审查(0)","isMustNode":"0"}
                List<Map<String, Object>> data = (List<Map<String, Object>>) queRunActResult.get("data");
                Map<Long, ProcessSelectParam> activityMap = Maps.newHashMapWithExpectedSize(data.size());
                //一个花名册 多个运行节点
                res.put(appRem.getLong("id"), activityMap);
                for (Map<String, Object> runTimeActivityNode : data) {
                    Long activityId = (Long) runTimeActivityNode.get("activityId");
                    ProcessSelectParam processSelectParam = new ProcessSelectParam();
                    processSelectParam.setActivityId(activityId);
                    processSelectParam.setActivityName((String) runTimeActivityNode.get("activityName"));
                    processSelectParam.setActivityStatus((String) runTimeActivityNode.get("activityStatus"));
                    processSelectParam.setIsProcessNode((String) runTimeActivityNode.get("isProcessNode"));
                    processSelectParam.setIsInNodeAfter((String) runTimeActivityNode.get("isInNodeAfter"));
                    processSelectParam.setIsMustNode((String) runTimeActivityNode.get("isMustNode"));
                    processSelectParam.setIsExampleExist((String) runTimeActivityNode.get("isExampleExist"));
                    processSelectParam.setDelStatus((String) runTimeActivityNode.get("delStatus"));
                    // Keyed by activityId, so a repeated activityId keeps the last node read.
                    activityMap.put(activityId, processSelectParam);
                }
            }
        }
        return res;
    }
}
