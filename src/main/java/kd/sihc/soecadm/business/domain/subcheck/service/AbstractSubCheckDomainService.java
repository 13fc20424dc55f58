/*
 * Base for activity services that each work on one entity named by getEntityNumber. stop takes
 * appremregid values, loads that entity's rows for them that are still in status "0", sets each to
 * "2", stamps the modifier and modify time, and saves them all in one update. Bill generation does
 * nothing here, and isMerge returns true.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;

public abstract class AbstractSubCheckDomainService extends AbstractActivityBillCommonService {
    private static final Log log = LogFactory.getLog(AbstractSubCheckDomainService.class);


    public void stop(List<Long> appRemRegIds) {
        String entityNum = this.getEntityNumber();
        log.info("AbstractSubCheckDomainService_entityNum_{}, appRemRegIds:  {}",entityNum,appRemRegIds);
        // 根据相关联的领导人员申报任免信息的id列表,修改状态为已终止
        stopActivityByAppRemRegIds(appRemRegIds,entityNum);
    }

    private void stopActivityByAppRemRegIds(List<Long> appRemRegIds, String entityNum) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityNum);
        QFilter idFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter statusFilter = new QFilter("activitystatus", "=", "0");
        // Only the three fields being changed are queried. Rows whose status is not "0" are
        // skipped, so rows that are already completed or stopped keep their status.
        DynamicObject[] objs = helper.query(String.join(",", "activitystatus", "modifier", "modifytime"), new QFilter[]{idFilter, statusFilter});
        for (DynamicObject obj : objs) {
            obj.set("activitystatus", "2");
            //维护修改人，修改时间
            updateModifyInfo(obj);
        }
        helper.update(objs);
    }
    /**
     * Stamps the user from the current request context and the current server time.
     */
    private static void updateModifyInfo(DynamicObject obj) {
        obj.set("modifier", RequestContext.get().getCurrUserId());
        obj.set("modifytime", new Date());
    }

    /**
     * Left empty, so these entities create no bill through this hook.
     */
    protected void generateBill(DynamicObject activityBillDyn) {
    }

    protected boolean isMerge() {
        return true;
    }
}
