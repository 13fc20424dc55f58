/*
 * Domain service for announcement bills stored in soecadm_announce. It loads one bill by primary
 * key and stops the open bills that belong to given appointment processes. It also provides
 * generateBill, isMerge and getEntityNumber for its AbstractActivityBillCommonService base:
 * generateBill marks a bill's announcer type as 1, isMerge returns true, and getEntityNumber names
 * soecadm_announce.
 */
package kd.sihc.soecadm.business.domain.announce.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;

/**
 * 任免公告领域服务类
 */
public class AnnounceDomainService extends AbstractActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(AnnounceDomainService.class);

    /**
     * Built once and shared across calls for the by-id lookup; stop creates its own helper for the
     * same entity.
     */
    private static final HRBaseServiceHelper ANNOUNCE_SERVICEHELPER = new HRBaseServiceHelper("soecadm_announce");

    /**
     * 根据主键查询任免公告数据
     */
    public DynamicObject getAnnounceBillById(Long announceId) {
        QFilter filter = new QFilter("id", QCP.equals, announceId);
        return ANNOUNCE_SERVICEHELPER.loadDynamicObject(filter);
    }

    /**
     * 停止任免公告
     * @param appremregIds 任免流程ID集合
     */
    public void stop(List<Long> appremregIds) {
        LOG.info("AnnounceDomainService stop start appremregIds:{}", appremregIds);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_announce");
        QFilter idQF = new QFilter("appremregid", QCP.in, appremregIds);
		// Only bills whose activitystatus is 0 are picked. Bills that stop has already set to 2,
		// or bills in any other state, are left alone, so a second call with the same ids finds
		// nothing and only logs a warning.
		QFilter statusQF = new QFilter("activitystatus", QCP.equals, "0");
		// Only activitystatus is queried, because it is the one field changed before the save.
		DynamicObject[] dynamicObjects = serviceHelper.query("activitystatus", new QFilter[] { idQF, statusQF });
		if (dynamicObjects.length == 0) {
			LOG.warn("AnnounceDomainService stop no data, appremregIds:{}", appremregIds);
			return;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			dynamicObject.set("activitystatus", "2");
		}
        serviceHelper.save(dynamicObjects);
		LOG.info("AnnounceDomainService stop end appremregIds:{}", appremregIds);
	}

    protected void generateBill(DynamicObject activityBillDyn) {
        if (activityBillDyn == null) {
            LOG.warn("AnnounceDomainService.generateBill activityBillDyn is null tranceId:{},activityBillDynId:{},time:{}", RequestContext.get().getTraceId(), new Date());
            return;
        }
        LOG.info("AnnounceDomainService.generateBill tranceId:{},activityBillDynId:{},time:{}", RequestContext.get().getTraceId(), activityBillDyn.getLong("id"), new Date());
        //公告主体类型
        activityBillDyn.set("announcertype", "1");
    }

    /**
     * Returns true for every announcement, with no check on the bill.
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_announce";
    }
}
