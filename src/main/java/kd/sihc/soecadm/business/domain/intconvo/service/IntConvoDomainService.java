/*
 * Reads and writes talk bills of entity soecadm_intconvo through one shared HRBaseServiceHelper,
 * finding them by id or by the appremregid entry task id. stop chains the task-id lookup with the
 * batch update: every loaded bill whose activitystatus is "0" is switched to "2", and the whole
 * loaded set is saved back in one call. Completion is handed on to
 * ActivityBillApplicationService.batchThroughTask, and intConvoOpAddField names the fields an
 * operation must load. getEntityNumber reports the same entity number the helper is built on.
 */
package kd.sihc.soecadm.business.domain.intconvo.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * 谈话单服务
 */
public class IntConvoDomainService extends AbstractActivityBillCommonService {

    private static final Log log = LogFactory.getLog(IntConvoDomainService.class);

    /**
     * Built once for the class and shared by every read and update below; its entity number
     * matches getEntityNumber.
     */
    private static final HRBaseServiceHelper INTCONVO_SERVICEHELPER =
        new HRBaseServiceHelper("soecadm_intconvo");
    /**
     * Resolved through ServiceFactory when the class loads and used only by completeIntConvos.
     */
    private static final ActivityBillApplicationService activityBillCommonService=
        ServiceFactory.getService(ActivityBillApplicationService.class);

    /**
     * 获取谈话单数据
     *
     * @param intConvoId 谈话单id
     * @return 谈话单数据
     */
    public DynamicObject getIntConvoBillById(Long intConvoId) {
        QFilter filter = new QFilter("id", "=", intConvoId);
        return INTCONVO_SERVICEHELPER.loadDynamicObject(filter);
    }

    /**
     * 获取谈话单数据
     *
     * @param intConvoIds 谈话单id
     * @return 谈话单数据
     */
    public DynamicObject[] getIntConvoBillsByIds(List<Long> intConvoIds) {
        QFilter filter = new QFilter("id", "in", intConvoIds);
        return INTCONVO_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 获取谈话单数据
     *
     * @param appremregIds 入职登记任务单id
     * @return 谈话单数据
     */
    public DynamicObject[] getIntConvoBillsByAppRemRegId(List<Long> appremregIds) {
        // Matches on the entry task reference rather than the bill id, so one task id can yield
        // several bills; stop relies on this to collect every bill tied to the voided tasks.
        QFilter filter = new QFilter("appremregid", "in", appremregIds);
        return INTCONVO_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 更新谈话单数据
     *
     * @param intConvoBill 谈话单数据
     */
    public void updateIntConvoBill(DynamicObject intConvoBill) {
        INTCONVO_SERVICEHELPER.updateOne(intConvoBill);
    }

    /**
     * 更新谈话单数据
     *
     * @param intConvoBills 谈话单数据
     */
    public void updateIntConvoBills(DynamicObject[] intConvoBills) {
        // Writes the whole array in one call; stop passes every bill it loaded, whether changed or
        // not.
        INTCONVO_SERVICEHELPER.update(intConvoBills);
    }

    /**
     * 谈话单办结
     *
     * @param dataEntities 谈话单数据
     */
    public void completeIntConvos(DynamicObject[] dataEntities) {
        // Passes the bills straight to the shared activity-bill service's batchThroughTask;
        // nothing on them is changed here first.
        activityBillCommonService.batchThroughTask(dataEntities);
    }

    /**
     * 操作时追加需要加载的字段
     *
     * @param args 入参
     */
    public void intConvoOpAddField(PreparePropertysEventArgs args) {

        //活动状态
        args.getFieldKeys().add("activitystatus");
        //谈话人
        args.getFieldKeys().add("convoperson");
        //谈话日期
        args.getFieldKeys().add("convodate");
        //谈话地点
        args.getFieldKeys().add("convoaddr");
        //谈话话术
        args.getFieldKeys().add("convosm");
        //入职登记任务单
        args.getFieldKeys().add("appremregid");
        //入职人员岗位
        args.getFieldKeys().add("perpositionentity");
        //流程实例id
        args.getFieldKeys().add("instanceid");
        //活动id
        args.getFieldKeys().add("activityid");
        //谈话人登记
        args.getFieldKeys().add("convopersonentry");
        args.getFieldKeys().add("jconvoperson");
        //内部谈话人
        args.getFieldKeys().add("inconvoperson");
        //人员类别
        args.getFieldKeys().add("percategory");
    }

    /**
     * 作废
     *
     * @param appremregIds 入职登记任务单id
     */
    public void stop(List<Long> appremregIds) {
        // Logs the task ids before any lookup, so the entry appears even when no bill is found.
        log.info("IntConvoDomainService.stop: {}", appremregIds);
        DynamicObject[] intConvoBills = getIntConvoBillsByAppRemRegId(appremregIds);
        for (DynamicObject intConvoBill : intConvoBills) {
            String activityStatus = intConvoBill.getString("activitystatus");
            // Only bills still at "0" are moved to "2"; bills in any other status keep it but are
            // still included in the update below.
            if ("0".equals(activityStatus)) {
                intConvoBill.set("activitystatus", "2");
            }
        }
        updateIntConvoBills(intConvoBills);
    }

    /**
     * Leaves the bill as is; unlike the other activity bill services here, no field is prefilled.
     */
    protected void generateBill(DynamicObject activityBillDyn) {

    }

    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        // Must stay equal to the entity the helper above is built on.
        return "soecadm_intconvo";
    }
}
