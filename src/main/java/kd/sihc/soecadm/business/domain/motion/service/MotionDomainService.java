/*
 * Reads and writes soecadm_motion records through one shared HRBaseServiceHelper, and hands
 * decided motions to the activity-bill application service. completeMotions splits the bills by
 * motionconclusion: "1" goes to the through-task call and "0" to the terminate call. stop finds
 * records by appremregid, moves those in activity status "0" to "2" and saves them.
 * motionOpAddFields registers the fields an operation must load, among them the motionconclusion
 * that completeMotions reads from operation data.
 */
package kd.sihc.soecadm.business.domain.motion.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
 * @className：MotionDomainService
 * @description：任免领域层
 */
public class MotionDomainService extends AbstractActivityBillCommonService {
    private static final Log log = LogFactory.getLog(MotionDomainService.class);


    private static final HRBaseServiceHelper MOTION_SERVICEHELPER = new HRBaseServiceHelper("soecadm_motion");

    /**
     * Resolved once when the class loads and shared by every instance; completeMotions uses it for
     * the through-task and terminate-task calls.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);


    public DynamicObject getMotionBillById(Long motionId) {
        QFilter filter = new QFilter("id", "=", motionId);
        return MOTION_SERVICEHELPER.loadDynamicObject(filter);
    }

    /**
     * One query with an in filter fetches all the ids together; ids with no stored record simply
     * add nothing to the array.
     */
    public DynamicObject[] getMotionBillsByIds(List<Long> motionIds) {
        QFilter filter = new QFilter("id", "in", motionIds);
        return MOTION_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }

    public void updateMotionBill(DynamicObject motionBill) {
        MOTION_SERVICEHELPER.updateOne(motionBill);
    }

    public void updateMotionBills(DynamicObject[] motionBills) {
        MOTION_SERVICEHELPER.update(motionBills);
    }

    /**
     * A bill whose conclusion is neither "1" nor "0" goes to neither list and is left alone.
     * Example: conclusions "1", "0", "1", "3" send two bills to batchThroughTask, one to
     * batchTerminateTask and leave one untouched. Both batch calls are made even when a list is
     * empty.
     */
    public void completeMotions(DynamicObject[] dataEntities) {
        List<DynamicObject> toCompleteBills = Arrays.stream(dataEntities)
                .filter(dataEntry -> dataEntry.getString("motionconclusion").equals("1")).collect(Collectors.toList());
        List<DynamicObject> toStopBills = Arrays.stream(dataEntities)
                .filter(dataEntry -> dataEntry.getString("motionconclusion").equals("0")).collect(Collectors.toList());

        activityBillCommonService.batchThroughTask(toCompleteBills.toArray(new DynamicObject[0]));
        activityBillCommonService.batchTerminateTask(toStopBills.toArray(new DynamicObject[]{}));
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    protected boolean isMerge() {
        return true;
    }


    @Override
    protected String getEntityNumber() {
        return "soecadm_motion";
    }

    /**
     * Registers field keys with the operation's property-preparation event so they are present on
     * the bills it processes, including motionconclusion for completeMotions and appremregid for
     * the registration-id lookup.
     */
    public void motionOpAddFields(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("activitystatus");
        args.getFieldKeys().add("meetingtheme");
        args.getFieldKeys().add("meetingdate");
        args.getFieldKeys().add("participant");
        args.getFieldKeys().add("agreedate");
        args.getFieldKeys().add("motionconclusion");
        args.getFieldKeys().add("motionopinion");
        args.getFieldKeys().add("recommedsrc");
        args.getFieldKeys().add("reference");
        args.getFieldKeys().add("recommendreason");
        args.getFieldKeys().add("appremregid");
        args.getFieldKeys().add("perpositionentity");
        args.getFieldKeys().add("instanceid");
        args.getFieldKeys().add("activityid");
    }

    /**
     * Only status "0" becomes "2"; any other status is kept, yet every loaded bill is written
     * back. Example: statuses "0", "1", "2" become "2", "1", "2".
     */
    public void stop(List<Long> appremregIds) {
        log.info("MotionDomainService.stop: {}", appremregIds);
        DynamicObject[] motionBills = getMotionBillsByAppremregId(appremregIds);
        for (DynamicObject motionBill : motionBills) {
            String activityStatus = motionBill.getString("activitystatus");
            if ("0".equals(activityStatus)) {
                motionBill.set("activitystatus", "2");
            }
        }
        updateMotionBills(motionBills);
    }

    /**
     * Matches on appremregid, so one registration id can return several motion bills.
     */
    public DynamicObject[] getMotionBillsByAppremregId(List<Long> appremregIds) {
        QFilter filter = new QFilter("appremregid", "in", appremregIds);
        return MOTION_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }

}
