/*
 * Manages bills of the soecadm_demrec entity through one shared HRBaseServiceHelper. stop moves a
 * registration's pending bills from activity status 0 to 2 and saves them through updateBills.
 * complete sends each bill, by its conclusion, to the task service's pass or terminate call.
 * generateBill resets a bill's type flags and statistics. The helper, the DemrecQueryService and
 * the ActivityBillApplicationService are static, so every instance shares them, and
 * getEntityNumber returns the same entity number the helper is built with.
 */
package kd.sihc.soecadm.business.domain.demrec.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.queryservice.demrec.DemrecQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class DemrecDomainService extends AbstractActivityBillCommonService {

    private static final Log log = LogFactory.getLog(DemrecDomainService.class);

    /**
     * Bound to soecadm_demrec, the value getEntityNumber also returns; updateBill and updateBills
     * both write through it.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_demrec");

    private static final DemrecQueryService demrecQueryService = new DemrecQueryService();

    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    /**
     * 更新单据
     *
     * @param bill 单据
     */
    public void updateBill(DynamicObject bill) {
        hrBaseServiceHelper.updateOne(bill);
    }

    /**
     * 批量更新单据
     *
     * @param bills 单据
     */
    public void updateBills(DynamicObject[] bills) {
        hrBaseServiceHelper.update(bills);
    }

    /**
     * 批量停用
     *
     * @param appremregIds 选任登记单Id集合
     */
    public void stop(List<Long> appremregIds) {
        log.info("RemdecDomainService.stop: {}", appremregIds);
        // Bills are found by registration id; an empty result ends the method before any update.
        DynamicObject[] bills = demrecQueryService.getBillsByAppremregIds(appremregIds);
        if (bills.length == 0) {
            log.warn("RemdecDomainService stop no data, appremregIds:{}", appremregIds);
            return;
        }
        // Only bills still at activity status 0 are stopped, and bills at any other status are not
        // written. For three bills at 0, 1 and 0, two are set to 2 and saved; if none is at 0,
        // updateBills still runs with an empty array.
        List<DynamicObject> pendingBills = Arrays.stream(bills)
                .filter(bill -> bill.getString("activitystatus")
                        .equals("0")).collect(Collectors.toList());
        for (DynamicObject pendingBill : pendingBills) {
            pendingBill.set("activitystatus", "2");
        }
        updateBills(pendingBills.toArray(new DynamicObject[0]));
        log.info("RemdecDomainService stop end appremregIds:{}", appremregIds);
    }

    /**
     * 完成：结论为1的单据通过任务，结论为0的单据终止任务
     *
     * @param dataEntities 单据
     */
    public void complete(DynamicObject[] dataEntities) {
        // Conclusion 1 sends a bill to batchThroughTask and conclusion 0 sends it to
        // batchTerminateTask; any other value lands in neither list and the bill is left alone.
        List<DynamicObject> toCompleteBills = Arrays.stream(dataEntities)
                .filter(dataEntry -> dataEntry.getString("conclusion")
                        .equals("1")).collect(Collectors.toList());
        List<DynamicObject> toStopBills = Arrays.stream(dataEntities)
                .filter(dataEntry -> dataEntry.getString("conclusion")
                        .equals("0")).collect(Collectors.toList());
        // Both calls run every time, even with empty arrays, passing bills first and terminating
        // second.
        activityBillCommonService.batchThroughTask(toCompleteBills.toArray(new DynamicObject[0]));
        activityBillCommonService.batchTerminateTask(toStopBills.toArray(new DynamicObject[0]));
    }

    /**
     * 设置默认类型并清空会议、谈话统计字段
     *
     * @param activityBillDyn 活动单据
     */
    protected void generateBill(DynamicObject activityBillDyn) {
        // A null bill only logs a warning and returns, so callers get no exception.
        if (activityBillDyn == null) {
            log.warn(
                    "DemrecDomainService.generateBill activityBillDyn is null tranceId:{},activityBillDynId:{},time:{}",
                    RequestContext.get().getTraceId(), new Date());
            return;
        }
        log.info(
                "DemrecDomainService.generateBill tranceId:{},activityBillDynId:{},time:{}",
                RequestContext.get().getTraceId(), activityBillDyn.getLong("id"), new Date());
        // Both record types default to 1, and the six meeting and talk count fields are set to
        // null so that no earlier figures carry over into the generated bill.
        activityBillDyn.set("demrectypemeet", "1");
        activityBillDyn.set("demrectypetalk", "1");
        activityBillDyn.set("meetingpernum", null);
        activityBillDyn.set("meetingrecnum", null);
        activityBillDyn.set("meetingrecper", null);
        activityBillDyn.set("talkpernum", null);
        activityBillDyn.set("talkrecnum", null);
        activityBillDyn.set("talkrecper", null);
    }

    /**
     * 是否合并
     */
    protected boolean isMerge() {
        // Always reports true to the base class, for every bill.
        return true;
    }

    /**
     * 获取实体编码
     */
    @Override
    protected String getEntityNumber() {
        return "soecadm_demrec";
    }
}
