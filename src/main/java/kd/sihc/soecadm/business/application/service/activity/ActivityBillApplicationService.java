/*
 * Drives workflow actions for activity bills through shared collaborator services. To consent
 * tasks, it gathers workflow instance ids from the bills or from their perpositionentity rows,
 * consents all of them in one batch and then sets the bills' status to "1". To terminate, it maps
 * each appremreg id to a page name, taken from ActivityBillIdentifyingEnum or else from an
 * extension plugin, then writes the terminate explanations and the terminations. It also sets the
 * operate status of front activities that are in progress, and splits entries into appointment or
 * removal entries by the group id of their appointtype.
 */
package kd.sihc.soecadm.business.application.service.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.business.service.workflow.WorkFlowManageApplicationService;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sdk.sihc.soecadm.extpoint.IActivityBillIdentifyingService;
import kd.sdk.sihc.soecadm.extpoint.impl.ActivityBillIdentifyingServiceImpl;
import kd.sihc.soecadm.business.application.external.ActivityFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.activity.ActivityBillDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.activity.ActivityBillIdentifyingEnum;

import org.apache.commons.collections.CollectionUtils;

public class ActivityBillApplicationService {
    private static final Log LOG = LogFactory.getLog(ActivityBillApplicationService.class);

    /**
     * Collaborators are fetched once from ServiceFactory when the class is initialised and are
     * shared by all instances; the class keeps no mutable state of its own.
     */
    private static  final ActivityFlowExternalService ACTIVITY_FLOW_EXTERNAL_SERVICE = ServiceFactory.getService(ActivityFlowExternalService.class);

    private static final ActivityBillDomainService ACTIVITY_BILL_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillDomainService.class);

    private static final WorkFlowManageApplicationService WORK_FLOW_MANAGE_APPLICATION_SERVICE = ServiceFactory.getService(WorkFlowManageApplicationService.class);

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);


    /**
     * 获取流程ID
     */
    private List<Long> getTaskIdsByActivity(DynamicObject[] dataEntities) {
        // A null or empty array yields an immutable empty list, which batchThroughTask treats as
        // nothing to do.
        if (dataEntities == null || dataEntities.length <= 0) {
            return Collections.emptyList();
        }
        List<Long> taskIds = new ArrayList<>(dataEntities.length);
        for (DynamicObject activityObj : dataEntities) {
            DynamicObjectCollection perPositionEntity = activityObj.getDynamicObjectCollection("perpositionentity");
            // Each position row adds one id, and ids from all bills are joined in bill order with
            // duplicates kept; for example, bills with 2 rows and 3 rows give 5 ids.
            List<Long> instanceIds = perPositionEntity.stream().map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
            // A bill with no position rows adds nothing.
            if (instanceIds == null || instanceIds.isEmpty()) {
                continue;
            }
            taskIds.addAll(instanceIds);
        }
        return taskIds;
    }

    /**
     * 批量同意流程
     */
    public void batchThroughTask(DynamicObject[] dataEntities){
        //获取流程ID
        List<Long> taskIds = getTaskIdsByActivity(dataEntities);
        // The status update runs only when at least one task id was found, and only after the
        // consent call, so if that call throws, the status is not changed.
        if (!taskIds.isEmpty()) {
            ACTIVITY_FLOW_EXTERNAL_SERVICE.batchConsentTask(taskIds, ResManager.LoadKDString("同意", "ActivityBillApplicationService_0"));
            ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityStatus(dataEntities, "1");
        }
    }

    /**
     * 批量同意流程
     */
    public void batchThroughTaskForPosition(DynamicObject[] dataEntities){
        //获取流程ID
        List<Long> taskIds = Arrays.stream(dataEntities).map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
        if (!taskIds.isEmpty()) {
            ACTIVITY_FLOW_EXTERNAL_SERVICE.batchConsentTask(taskIds, ResManager.LoadKDString("同意", "ActivityBillApplicationService_0"));
            ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityStatus(dataEntities, "1");
        }
    }

    /**
     * 批量终止流程
     *
     * @param dataEntities 业务操作记录实体
     */
    public void batchTerminateTask(DynamicObject[] dataEntities){
        List<Long> appRemRegIds = Arrays.stream(dataEntities).map(obj -> obj.getLong("appremregid")).collect(Collectors.toList());
        // An empty array returns before any update is made.
        if (appRemRegIds == null || appRemRegIds.isEmpty()) {
            return;
        }
        // Explanations are written before the terminations are updated; if appremreg ids repeat,
        // the map keeps the page name of the last record.
        Map<Long, String> terminateActivity = getTerminateActivity(dataEntities);
        APP_REM_REG_APPLICATION_SERVICE.batchUpdateTerminaExplain(terminateActivity);
        APP_REM_REG_APPLICATION_SERVICE.updateAppRemRegTerminations(appRemRegIds);
    }

    /**
     * 设置终止节点
     * Map key业务单据ID，value终止节点
     */
    private Map<Long, String> getTerminateActivity(DynamicObject[] dataEntities){
        if (dataEntities == null || dataEntities.length <= 0) {
            return Collections.emptyMap();
        }
        Map<Long, String> terminateActivity = new HashMap<>(dataEntities.length);
        for (DynamicObject activityObj : dataEntities) {
            Long appremregId = activityObj.getLong("appremregid");
            Long activityId = activityObj.getLong("activityid");
            // The built-in enum is tried first, and extension plugins are consulted only when it
            // gives no name.
            String pageName = ActivityBillIdentifyingEnum.getNameById(activityId);
            if (StringUtils.isEmpty(pageName)) {
                // The anonymous subclass of ActivityBillIdentifyingServiceImpl gives the proxy its
                // default implementation for the getNameById extension point.
                PluginProxy<IActivityBillIdentifyingService> pluginProxy = PluginProxy.create(new ActivityBillIdentifyingServiceImpl() { }, IActivityBillIdentifyingService.class,
                        "kd.sdk.sihc.soecadm.extpoint.IActivityBillIdentifyingService#getNameById");
                List<String> nameByIds = pluginProxy.callReplaceIfPresent(plugin -> plugin.getNameById(activityId)).stream().filter(Objects::nonNull).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(nameByIds)) {
                    // Null results are dropped, and the last remaining name wins, so a later
                    // plugin result overrides earlier ones.
                    pageName = nameByIds.get(nameByIds.size() - 1);
                } else {
                    // The problem is only logged; the record is still put into the map with the
                    // empty page name.
                    LOG.error("ActivityBillApplicationService getTerminateActivity pageName is empty activityId:{}", activityId);
                }
            }
            terminateActivity.put(appremregId, pageName);
        }
        return terminateActivity;
    }

    /**
     * 更新操作记录为审批中
     */
    public void updateActivityBillOperateStatus(Long appRemRegId){
        DynamicObject[] bizBillObjs = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(appRemRegId);
        // Loads the bills of the appremreg record and asks the workflow service which front
        // activities are still in progress for them.
        List<Long> activityIds = WORK_FLOW_MANAGE_APPLICATION_SERVICE.getFrontActivityInProgress(bizBillObjs);
        // With no activities found, the method logs an error and returns without updating
        // anything.
        if (activityIds == null || activityIds.isEmpty()) {
            LOG.error("generateActivityBill updateOperateStatus workflow instances fail , appRemRegId {}", appRemRegId);
            return;
        }
        for (Long activityId : activityIds) {
            // Sets operate status "1" for each activity of this appremreg record, with one update
            // call per activity.
            ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityOperateStatus(activityId, appRemRegId, "1");
            LOG.info("generateActivityBill updateOperateStatus success , activityId {} ", activityId);
        }
    }

    /**
     * 获取任免实体中 , 类别为任命类型的集合
     * @param allEntity 任免实体集合
     */
    public DynamicObjectCollection getAppEntryEntity(DynamicObjectCollection allEntity){
       DynamicObjectCollection appObjectCollection = new DynamicObjectCollection();
       for (DynamicObject entry : allEntity){
           DynamicObject appointtype = (DynamicObject) entry.get("appointtype");
           // Entries without an appointtype are skipped and appear in neither this result nor the
           // removal result.
           if (HRObjectUtils.isEmpty(appointtype)){
               continue;
           }
           Long groupId = (Long) appointtype.get("group.id");
           // The constant is compared against groupId, so a null group id simply does not match
           // instead of failing.
           if (ActivityBillCommConstants.TYPE_ID_APPOINT.equals(groupId)) {
               appObjectCollection.add(entry);
           }
       }
       return  appObjectCollection;
    }

    /**
     * 获取任免实体中 , 类别为免职类型的集合
     * @param allEntity 任免实体集合
     */
    public DynamicObjectCollection getRemEntryEntity(DynamicObjectCollection allEntity){
        DynamicObjectCollection remObjectCollection = new DynamicObjectCollection();
        for (DynamicObject entry : allEntity){
            DynamicObject appointtype = (DynamicObject) entry.get("appointtype");
            if (HRObjectUtils.isEmpty(appointtype)){
                continue;
            }
            Long groupId = (Long) appointtype.get("group.id");
            // Mirrors getAppEntryEntity but keeps TYPE_ID_REMOVE, so an entry whose group matches
            // neither constant lands in neither collection.
            if (ActivityBillCommConstants.TYPE_ID_REMOVE.equals(groupId)) {
                remObjectCollection.add(entry);
            }
        }
        return  remObjectCollection;
    }
}
