/*
 * Provides data access for soecadm_pubper records and ends their workflow tasks. It extends
 * AbstractActivityBillCommonService, giving it the entity number, isMerge set to true, and an
 * empty generateBill. batchTerminateTask loads the records for the given appremregid values whose
 * status is "0" or "3", collects instance ids from their perpositionentity rows, and asks the
 * remote hrcs activity service to terminate those tasks. It then sets every record with those
 * appremregid values to status "2". When no records or no task ids are found, it returns without
 * any change.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

public class PubPerDomainService extends AbstractActivityBillCommonService implements IPubPerDomainService {

    /**
     * 根据Id获取发文后执行单
     */
    @Override
    public DynamicObject selectPubPerById(Long selectedId) {
        return CommonRepository.selectById(selectedId,"soecadm_pubper");
    }

    /**
     * 根据IdList获取发文后执行单
     */
    @Override
    public List<DynamicObject> selectPubPerListByIdList(List<Long> selectedIdList) {
        return CommonRepository.selectByIdList(selectedIdList,"soecadm_pubper");
    }

    /**
     * 保存发文后执行单
     */
    @Override
    public void updatePubPer(DynamicObject pubPer) {
        CommonRepository.update(pubPer,"soecadm_pubper");

    }

    /**
     * 根据发文单id集合查询发文后执行单
     */
    @Override
    public List<DynamicObject> selectPubPerListByPubBatIdList(List<Long> pubBatIdList) {
        QFilter qFilter = new QFilter("pubbatid","in",pubBatIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_pubper");
    }

    /**
     * 根据appRemRegId查询发文后执行单
     */
    @Override
    public DynamicObject selectPubPerByAppRemRegId(Long appRemRegId) {
        QFilter qFilter = new QFilter("appremregid","=",appRemRegId);
        List<DynamicObject> pubPerList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubper");
        // Takes the first record matching appRemRegId, or null when none match.
        return CollectionUtils.isEmpty(pubPerList) ? null : pubPerList.get(0);
    }

    /**
     * 保存发文后执行单
     */
    @Override
    public void updatePubPer(List<DynamicObject> pubPerList) {
        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
    }

    /**
     * 将对应的发文后执行单置为已终止
     */
    public void stop(List<Long> appremregIds) {
        // Loads every record with these appremregid values, whatever its current status.
        QFilter qFilter = new QFilter("appremregid", "in", appremregIds);
        List<DynamicObject> pubPerList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubper");
        // With no matching records, nothing is written.
        if(CollectionUtils.isEmpty(pubPerList)) {
            return;
        }
        // Status "2" is the value that getFilterPubPerList in InputPubHandleDomainService rejects
        // as terminated.
        pubPerList.forEach(pubPer -> pubPer.set("activitystatus", "2"));
        updatePubPer(pubPerList);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    /**
     * Returning true makes getTaskIdsByDos gather instance ids from the perpositionentity rows
     * instead of from the record itself.
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        // queryProceActivityByAppRemRegIds uses this entity number to build its query helper.
        return "soecadm_pubper";
    }
    @Override
    public  void  batchTerminateTask(List<Long> appremregIds){
        DynamicObject[] dynamicObjects = queryProceActivityByAppRemRegIds(appremregIds);
        // Stops here when no record is in status "0" or "3", so stop is not called and no status
        // changes.
        if (dynamicObjects == null || dynamicObjects.length == 0)
            return;
        List<Long> taskIds = getTaskIdsByDos(dynamicObjects);
        if (taskIds != null && !taskIds.isEmpty()) {
            // Calls batchTerminateTask on IHRCSActivityService of the hrcs service with the task
            // ids and an empty string.
            OperationResult result = (OperationResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[] { taskIds, "" });
        }else{
            return;
        }
        // Reached only after the remote call. stop reloads by appremregid alone, so records
        // outside status "0" and "3" are also set to "2".
        stop(appremregIds);
    }
    public DynamicObject[] queryProceActivityByAppRemRegIds(List<Long> appremregIds) {
        String entityNumber = getEntityNumber();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityNumber);
        QFilter idQF = new QFilter("appremregid", "in", appremregIds);
        List<String> statusList = new ArrayList<>();
        statusList.add("0");
        statusList.add("3");
        // The two filters are combined, so a record must match an appremregid and also have status
        // "0" or "3".
        QFilter statusQF = new QFilter("activitystatus", "in", statusList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[] { idQF, statusQF });
        return dynamicObjects;
    }
    private List<Long> getTaskIdsByDos(DynamicObject[] dynamicObjects) {
        // The early return for empty input means callers get an empty list rather than null.
        if(dynamicObjects == null || dynamicObjects.length <= 0){
            return Collections.EMPTY_LIST;
        }
        List<Long> taskIds = new ArrayList(dynamicObjects.length);
        boolean isMerge = isMerge();
        if (isMerge) {
            for (DynamicObject activityObj : dynamicObjects) {
                DynamicObjectCollection perPositionEntity = activityObj.getDynamicObjectCollection("perpositionentity");
                // Each perpositionentity row adds its instanceid; a record with two rows adds two
                // ids, and rows are taken in order.
                List<Long> instanceIds = (List)perPositionEntity.stream().map(obj -> Long.valueOf(obj.getLong("instanceid")))
                        .collect(Collectors.toList());
                if (instanceIds != null && !instanceIds.isEmpty())
                    taskIds.addAll(instanceIds);
            }
        } else {
            // Without merging, each record adds the instanceid field on the record itself.
            taskIds = (List)Arrays.<DynamicObject>stream(dynamicObjects).map(obj -> Long.valueOf(obj.getLong("instanceid")))
                    .collect(Collectors.toList());
        }
        return taskIds;
    }
}
