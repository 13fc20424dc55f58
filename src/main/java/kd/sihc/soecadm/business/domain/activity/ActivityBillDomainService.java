/*
 * Loads and updates activity bills whose entity type varies. updateActivityStatus writes one
 * status to a batch of bills that are already loaded. updateActivityOperateStatus first reads an
 * hrcs_activity row through queryActivityById to learn which bill entity to load.
 * findNameNumberData reads name, number and person fields by id from an entity named by the
 * caller.
 */
package kd.sihc.soecadm.business.domain.activity;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

public class ActivityBillDomainService {

	private static final Log LOG = LogFactory.getLog(ActivityBillDomainService.class);

	public void updateActivityStatus(DynamicObject[] dataEntities, String status) {
		// Null or empty input returns before the entity name is read from the first element.
		if (null == dataEntities || 0 >= dataEntities.length) {
			return;
		}
		// The entity name comes from the first element only, so every bill passed in must share
		// that type; the single update call then writes them all together.
		String formId = dataEntities[0].getDynamicObjectType().getName();
		for (DynamicObject activityObj : dataEntities) {
			activityObj.set("activitystatus", status);
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(formId);
		hrBaseServiceHelper.update(dataEntities);
	}

	/**
	 * 以appRemRegId作为条件更新活动单据的操作状态
	 */
	@ExcludeGeneratedReport
	public void updateActivityOperateStatus(Long activityId, Long appRemRegId, String operateStatus) {
		DynamicObject hrcsActivity = this.queryActivityById(activityId);
		if (hrcsActivity == null) {
			LOG.info("generateActivityBill updateOperateStatus fail , activityId is not exist {} ", activityId);
			return;
		}
		// bizobj.id on the activity holds the entity number of the bill form whose rows are
		// updated.
		String formId = hrcsActivity.getString("bizobj.id");
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(formId);
		QFilter filter = new QFilter("appremregid", QCP.equals , appRemRegId);
		// Every bill of that entity with the given appremregid gets the new operate status; if
		// none match, no row is changed.
		DynamicObject[] activityDos = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[] {filter});
		Arrays.stream(activityDos).forEach(obj -> obj.set("operatestatus", operateStatus));
		hrBaseServiceHelper.update(activityDos);
	}

	/**
	 * 查询活动
	 */
	public DynamicObject queryActivityById(Long activityId) {
		QFilter filter = new QFilter("id", QCP.equals, activityId);
		final HRBaseServiceHelper hrcsActivityServiceHelper = new HRBaseServiceHelper("hrcs_activity");
		return hrcsActivityServiceHelper.loadDynamicObject(new QFilter[] {filter});
	}

	public DynamicObject[] findNameNumberData(List<Long> ids, String entityNum){
		// person.id is aliased to person in the returned rows.
		return HRBaseServiceHelper.create(entityNum).queryOriginalArray("id,fullname,fullnumber,billno,person.id person",
				new QFilter[] {new QFilter("id", "in", ids)});
	}
}
