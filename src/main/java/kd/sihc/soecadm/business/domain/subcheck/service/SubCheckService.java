/*
 * Shared service for the soecadm_subcheck entity, reached through getInstance. Most methods look
 * rows up by row id or appremregid and return ids, rows or per-appremregid status flags.
 * checkStatusByPkIds splits row ids into waiting and not waiting. verStatusPrompt turns that split
 * into a result form with a count title and one message per failed row, and a row whose
 * registration is terminated gets its own message. doCheck marks a row done, saves it, and then
 * passes it to batchThroughTask. The helper and the two services held in static fields are shared
 * by all callers.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.FormShowParamUtils;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckStatusEnum;
import kd.sihc.soecadm.common.utils.NumberNameConvertUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description: 子活动单的查询与更新操作
 */
public class SubCheckService {
    /**
     * Private, so the only instance is the one created by the Instance holder.
     */
    private SubCheckService() {
    }
    private static final Log LOGGER = LogFactory.getLog(SubCheckService.class);

    /**
     * Bound to soecadm_subcheck. Every lookup here uses it except queryOneData and queryOne, which
     * take an entity number.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_subcheck");
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);
    private static final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * Returns one appremregid per row found, in query order. Ids with no row add nothing, and rows
     * that share an appremregid give repeated values.
     */
    public List<Long> getAppIds(List<Long> pkIds){
        DynamicObject[] results = HELPER.query("appremregid",new QFilter[]{new QFilter("id","in",pkIds)});
        return Arrays.stream(results).map(res->res.getLong("appremregid")).collect(Collectors.toList());
    }

    public Long getAppId(Long pkId){
        // Assumes a row with this id exists, because the result is read without a null check.
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("id","=",pkId));
        return result.getLong("appremregid");
    }

    public List<Long> getSubCheckIdsByAppIds(List<Long> appIds){
        DynamicObject[] results = HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("appremregid","in",appIds)});
        return Arrays.stream(results).map(res->res.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject getSubCheckById(Long id){
        return HELPER.loadDynamicObject(
                new QFilter("id","=",id));
    }

    public DynamicObject getSubCheckByAppId(Long appId){
        return HELPER.loadDynamicObject(
                new QFilter("appremregid","=",appId));
    }

    public List<DynamicObject> getSubCheckListByIds(List<Long> ids){
        DynamicObject[] results = HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id","in",ids)});
        return Arrays.asList(results);
    }

    public List<DynamicObject> getSubCheckListByAppIds(List<Long> appIds){
        DynamicObject[] results = HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("appremregid","in",appIds)});
        return Arrays.asList(results);
    }

    public List<DynamicObject> getSubNoCompleteCheckListByAppIds(List<Long> appIds){
        QFilter statusFilter = new QFilter("activitystatus","=","0");
        DynamicObject[] results = HELPER.loadDynamicObjectArray(
                new QFilter[]{statusFilter, new QFilter("appremregid","in",appIds)});
        return Arrays.asList(results);
    }

    /**
     * Returns true only for the WAIT status. The row must exist, since neither it nor its status
     * is null-checked.
     */
    public boolean checkStatusByPkId(Long pkId){
        DynamicObject subCheck = this.getSubCheckById(pkId);
        String status = subCheck.getString("activitystatus");
        return status.equals(SubCheckStatusEnum.WAIT.getValue());
    }

    /**
     * Each row is fetched again by id inside the loop, and ids with no row land in neither list.
     * Example: ids 10, 11 and 12, where only 11 waits, give success [11] and fail [10, 12], in
     * load order.
     */
    public Pair<List<Long>,List<Long>> checkStatusByPkIds(List<Long> pkIds){
        List<DynamicObject> subCheckList = this.getSubCheckListByIds(pkIds);
        List<Long> successIds = new ArrayList<>(16);
        List<Long> failIds = new ArrayList<>(16);
        for(DynamicObject dyn:subCheckList){
            Long id = dyn.getLong("id");
            if(this.checkStatusByPkId(id)){
                successIds.add(id);
            }else{
                failIds.add(id);
            }
        }
        return Pair.of(successIds,failIds);
    }

    public void verStatusPrompt(Pair<List<Long>,List<Long>> result, String opName, IFormView view ){
        // The title counts both lists, while the messages cover only the failures.
        String promptTitle = this.getPromptTitle(result,opName);
        List<String> promptMessage = this.getPromptMessage(result.getRight(), opName);
        FormShowParameter formShowParameter = FormShowParamUtils.generateBosOperationResultFormShowParam(promptTitle, promptMessage, false);
        view.showForm(formShowParameter);
    }

    private String getPromptTitle(Pair<List<Long>,List<Long>> result, String opName) {
        List<Long> successList = result.getLeft();
        List<Long> failList = result.getRight();
        // Example: 3 successes, 2 failures and opName "Submit" fill the placeholders in order as
        // total 5, Submit, 3 and 2.
        int total = successList.size() + failList.size();
        return String.format(
                ResManager.loadKDString("共%s条单据，%s成功%s条，失败%s条",
                        "SubCheckService_0", "sihc-soecadm-business"), total, opName, successList.size(), failList.size());
    }

    private List<String> getPromptMessage(List<Long> failList, String opName) {
        // Builds one message per failed row that is found. The default message says only waiting
        // rows allow the operation.
        List<DynamicObject> failDyns = this.getSubCheckListByIds(failList);
        Set<Long> terminatedAppRemRegIds = getTerminatedAppRemRegIds(failList);
        List<String> messageList = new ArrayList<>(failList.size());
        Map<Long, String> idNameMap = NumberNameConvertUtils.getIdNameMap(failDyns.toArray(new DynamicObject[0]));
        for (DynamicObject failDyn : failDyns) {
            String status = failDyn.getString("activitystatus");
            // Holds the row's own id, which is the key of idNameMap.
            long personId = failDyn.getLong("id");
            String name = idNameMap.get(personId);
            String message = String.format(ResManager.loadKDString("%1$s：仅待处理的单据允许%2$s。",
                    "SubCheckService_1", "sihc-soecadm-business"), name, opName);
            long appremregid = failDyn.getLong("appremregid");
            // Switches to the terminated message when the row's registration is in status D and
            // the row itself is not in status "1".
            if (terminatedAppRemRegIds.contains(appremregid) && !"1".equals(status)) {
                message = String.format(ResManager.loadKDString("%1$s：任免单已被终止，无法%2$s。",
                        "SubCheckService_2", "sihc-soecadm-business"), name, opName);
            }
            messageList.add(message);
        }
        // Reversing the list means the messages come out in the opposite order to the loaded rows.
        Collections.reverse(messageList);
        return messageList;
    }

    public Set<Long> getTerminatedAppRemRegIds(List<Long> activityIds){
        List<DynamicObject> subCheckListByIds = this.getSubCheckListByIds(activityIds);
        // Rows in status "1" are dropped before registrations are looked up, so a completed row
        // never counts as terminated.
        List<Long> appRemRegIds = subCheckListByIds.stream().filter(act -> !"1".equals(act.getString("activitystatus"))).map(obj -> obj.getLong("appremregid")).collect(Collectors.toList());
        DynamicObject[] appRemRegInfos = appRemRegQueryService.getAppRemRegInfos(appRemRegIds);
        // Returns the registration ids whose appremstatus is D, not activity ids.
        return Arrays.stream(appRemRegInfos).filter(obj -> "D".equals(obj.getString("appremstatus")))
                .map(obj -> obj.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * Returns only ids. The caller's filters, passed in together, decide which rows match.
     */
    public Set<Long> queryIdsByDataRule(List<QFilter> qFilters) {
        DynamicObject[] ids = HELPER.queryOriginalArray("id", qFilters.toArray(new QFilter[0]));
        return Arrays.stream(ids).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Maps each appremregid that has a row to whether that row is DONE. Ids without a row are
     * absent from the map, and if rows share an appremregid, the last one loaded wins.
     */
    public Map<Long,Boolean> judgeSubCheckStatus(List<Long> appIds)  {
        Map<Long,Boolean> map = Maps.newHashMapWithExpectedSize(appIds.size());
        List<DynamicObject> subChecks = this.getSubCheckListByAppIds(appIds);
        for(DynamicObject subCheck:subChecks){
            String status = subCheck.getString("activitystatus");
            Long appId = subCheck.getLong("appremregid");
            map.put(appId,status.equals(SubCheckStatusEnum.DONE.getValue()));
        }
        return map;
    }

    public boolean judgeSubCheckStatus(Long appId){
        DynamicObject subCheck = this.getSubCheckByAppId(appId);
        // Returns false when there is no row. Otherwise it returns whether the row is DONE.
        if(subCheck == null){
            return false;
        }
        String status = subCheck.getString("activitystatus");
        return status.equals(SubCheckStatusEnum.DONE.getValue());
    }

    /**
     * Has the same shape and missing-id behaviour as the list version of judgeSubCheckStatus, but
     * tests for WAIT.
     */
    public Map<Long,Boolean> judgeSubCheckStatusIsWait(List<Long> appIds)  {
        Map<Long,Boolean> map = Maps.newHashMapWithExpectedSize(appIds.size());
        List<DynamicObject> subChecks = this.getSubCheckListByAppIds(appIds);
        for(DynamicObject subCheck:subChecks){
            String status = subCheck.getString("activitystatus");
            Long appId = subCheck.getLong("appremregid");
            map.put(appId, status.equals(SubCheckStatusEnum.WAIT.getValue()));
        }
        return map;
    }

    /**
     * Has the same shape again, but tests for END, the status that SubCheckDomainService.stop
     * sets.
     */
    public Map<Long,Boolean> judgeSubCheckStatusIsEnd(List<Long> appIds)  {
        Map<Long,Boolean> map = Maps.newHashMapWithExpectedSize(appIds.size());
        List<DynamicObject> subChecks = this.getSubCheckListByAppIds(appIds);
        for(DynamicObject subCheck:subChecks){
            String status = subCheck.getString("activitystatus");
            Long appId = subCheck.getLong("appremregid");
            map.put(appId, status.equals(SubCheckStatusEnum.END.getValue()));
        }
        return map;
    }

    /**
     * Saves the given rows as they are. Both doCheck and SubCheckDomainService.stop rely on it.
     */
    public void updateSubCheck(DynamicObject[] results){
        HELPER.update(results);
    }

    public void doCheck(DynamicObject subCheck) {
        // The DONE status is set and saved before batchThroughTask runs on the same row.
        subCheck.set("activitystatus", SubCheckStatusEnum.DONE.getValue());
        this.updateSubCheck(new DynamicObject[]{subCheck});
        activityBillCommonService.batchThroughTask(new DynamicObject[]{subCheck});
    }

    /**
     * The JVM initialises this holder, and so creates the single instance, only on the first
     * getInstance call.
     */
    private static class Instance{
        private static final SubCheckService subCheckService = new SubCheckService();
    }

    /**
     * Reads id, status and full name from any entity by its number. It differs from queryOne only
     * in using queryOriginalOne.
     */
    public DynamicObject queryOneData(long id, String entityNum) {
        return HRBaseServiceHelper.create(entityNum).queryOriginalOne("id,activitystatus,fullname"
                , new QFilter[]{new QFilter("id", "=",id)});
    }

    public DynamicObject queryOne(long id, String entityNum) {
        return HRBaseServiceHelper.create(entityNum).queryOne("id,activitystatus,fullname"
                ,new QFilter[]{new QFilter("id","=",id)});
    }

    public static SubCheckService getInstance(){
        return Instance.subCheckService;
    }

}
