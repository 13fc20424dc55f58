/*
 * Maintains investigation plan bills of entity soecadm_invsolution. stop voids the plans of the
 * given entry task ids: it queries only rows still at activitystatus "0", sets them to "2", stamps
 * the current user and time as modifier, and writes them back with the shared helper. generateBill
 * fills the invmethodoption field from whichever investigation activities exist in the bill's
 * activity group, using InvMethodActivityConfig to map each activity id to its method value.
 */
package kd.sihc.soecadm.business.domain.investiprogramme.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityNodeConf;
import kd.sihc.soecadm.business.application.service.activity.ActivityPlugRemoveService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.inv.InvMethodActivityConfig;

import org.apache.commons.collections4.CollectionUtils;

/**
 * InvestigationSolution 调查方案
 */
public class InvestigationSolutionDomainService extends AbstractActivityBillCommonService {
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soecadm_invsolution");
    private static final ActivityPlugRemoveService PLUG_REMOVE_SERVICE =
        ServiceFactory.getService(ActivityPlugRemoveService.class);

    /**
     * 作废调查方案
     *
     * @param appRemRegIds 入职登记主入职任务单Id
     */
    public void stop(List<Long> appRemRegIds) {
        QFilter idFilter = new QFilter("appremregid", "in", appRemRegIds);
        // Filtering on status in the query means plans already past "0" are neither loaded nor
        // written back.
        QFilter statusFilter = new QFilter("activitystatus", "=", "0");
        // Only the three fields this method sets are loaded.
        DynamicObject[] objs = HELPER.query(
            String.join(",", "activitystatus", "modifier",
                "modifytime"), new QFilter[] {idFilter, statusFilter});
        for (DynamicObject obj : objs) {
            obj.set("activitystatus", "2");
            // Called for each plan so its audit fields record who voided it and when.
            updateModifyInfo(obj);
        }
        HELPER.update(objs);
    }

    private static void updateModifyInfo(DynamicObject obj) {
        obj.set("modifier", RequestContext.get().getCurrUserId());
        obj.set("modifytime", new Date());
    }

    public void update(DynamicObject[] objs) {
        HELPER.update(objs);
    }

    protected void generateBill(DynamicObject activityBillDyn) {
        Map<Long, String> invMethodActivityMap = InvMethodActivityConfig.getInvMethodActivityMap();
        Map<Long, ActivityNodeConf> activityGroupIns =
            PLUG_REMOVE_SERVICE.getActivityGroupInsOne(activityBillDyn, InvMethodActivityConfig.getInvActivityList());
        List<String> selInvMethod = new ArrayList<>();
        // 遍历调查方法对应的活动Id
        for (Long curActivityId : InvMethodActivityConfig.getInvActivityList()) {
            ActivityNodeConf activityIns = activityGroupIns.get(curActivityId);
            // A missing entry and one marked as not existing are treated alike and contribute
            // nothing.
            if (activityIns != null && activityIns.isExist()) {
                // 存在时，存入对应的枚举值
                selInvMethod.add(invMethodActivityMap.get(curActivityId));
            }
        }
        // 有值时，进行自动赋值
        if (CollectionUtils.isNotEmpty(selInvMethod)) {
            // When no activity exists the field is left untouched rather than cleared.
            activityBillDyn.set("invmethodoption", String.join(",", selInvMethod));
        }
    }

    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_invsolution";
    }
}
