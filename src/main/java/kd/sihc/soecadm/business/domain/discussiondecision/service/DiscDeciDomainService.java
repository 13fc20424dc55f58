/*
 * Serves discussion-and-decision bills of the soecadm_discdeci entity. getDeciDiscInfo reports,
 * for each registration id, whether a bill at activity status 1 lists that id in its
 * perpositionentity rows, together with the latest meeting time on that bill. stop moves the
 * status 0 bills of the given registrations to 2. generateBill rebuilds a bill's naentryentity
 * rows from the application entries that ActivityBillApplicationService returns for its
 * perpositionentity rows. Each method creates its own HRBaseServiceHelper, and only the static
 * logger is shared between calls.
 */
package kd.sihc.soecadm.business.domain.discussiondecision.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

public class DiscDeciDomainService extends AbstractActivityBillCommonService {

	private static final Log LOG = LogFactory.getLog(DiscDeciDomainService.class);

	/**
	 * 查询拟任免人是否讨论决定单保存通过
	 */
	public List<Map<String, Object>> getDeciDiscInfo(List<Long> appRemRegIdList) {

		LOG.info("DiscDeciDomainService.discDeciIsPass param: {}",appRemRegIdList);

		HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_discdeci");
        QFilter qFilter = new QFilter("perpositionentity.entryappremregid", "in", appRemRegIdList); // 获取分录下的字段需加上单据体的名称
        // Only bills at activity status 1 are loaded, so an id that appears only on bills at other
        // statuses is reported with ispass 0.
        QFilter statusQFilter = new QFilter("activitystatus", "=", "1");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray("soecadm_discdeci", new QFilter[] {qFilter, statusQFilter});

		// One map per input id, in input order; a repeated id yields a repeated map.
		List<Map<String, Object>> result = new ArrayList<>(appRemRegIdList.size());
		for (Long appRemRegId : appRemRegIdList) {

			Map<String, Object> map = Maps.newHashMapWithExpectedSize(appRemRegIdList.size());
			map.put("data", appRemRegId);
			// 判断每条数据是否通过讨论决定单
			String status = "0";
			// The status starts at 0 for each id and, once a bill matches, stays 1 for the
			// remaining bills, so ispass is 1 if any loaded bill lists the id. ispass is written
			// inside this loop, so when no bill was loaded the map holds only the data key.
			for (DynamicObject dynamicObject : dynamicObjects) {
				// 获取选任分录
				DynamicObjectCollection perpositionentity = dynamicObject.getDynamicObjectCollection("perpositionentity");
				Optional<Long> dyOptional = perpositionentity.stream().map(row -> row.getLong("entryappremregid")).filter(id -> Objects.equals(appRemRegId, id)).findFirst();
				if (dyOptional.isPresent()) {
					status = "1";

					DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
					// Latdate is the latest non-null meettime among this bill's entryentity rows.
					// For example, rows with times t1 earlier than t2 plus one empty row give t2.
					// If no row has a time, the key is not set, and a later matching bill that has
					// a time overwrites an earlier value.
					Optional<DynamicObject> optional = entryentity.stream().filter(row -> Objects.nonNull(row.getDate("meettime"))).max(Comparator.comparing(dy -> dy.getDate("meettime")));
					optional.ifPresent(object -> map.put("Latdate", object.getDate("meettime")));
				}
				map.put("ispass", status);
			}
			result.add(map);
		}

		LOG.info("DiscDeciDomainService.discDeciIsPass result: {}",result);

		return result;
	}

	/**
	 * 批量停用
	 *
	 * @param appremregIds 选任登记单Id集合
	 */
	public void stop(List<Long> appremregIds) {
		LOG.info("DiscDeciDomainService stop start appremregIds:{}", appremregIds);
		HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_discdeci");
		// The status condition is part of the query, so only bills at 0 are loaded, and only
		// activitystatus is read before they are saved as 2.
		QFilter qFilter = new QFilter("appremregid", "in", appremregIds);
		qFilter.and(new QFilter("activitystatus", "=", "0"));
		DynamicObject[] dynamicObjects =
				serviceHelper.query("activitystatus", qFilter.toArray());
		if (dynamicObjects.length == 0) {
			LOG.warn("DiscDeciDomainService stop no data, appremregIds:{}", appremregIds);
			return;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			dynamicObject.set("activitystatus", "2");
		}
		serviceHelper.save(dynamicObjects);
		LOG.info("DiscDeciDomainService stop end appremregIds:{}", appremregIds);
	}

    /**
     * 从任免申请带数（如果存在的话要覆盖回讨论决定单）
     */
	@ExcludeGeneratedReport
    protected void generateBill(DynamicObject activityBillDyn) {
        if (activityBillDyn == null) {
            LOG.warn(
                    "DiscDeciDomainService.generateBill activityBillDyn is null tranceId:{},activityBillDynId:{},time:{}",
                    RequestContext.get().getTraceId(), new Date());
            return;
        }
        LOG.info(
                "DiscDeciDomainService.generateBill tranceId:{},activityBillDynId:{},time:{}",
                RequestContext.get().getTraceId(), activityBillDyn.getLong("id"), new Date());
		DynamicObjectCollection perpositionentity = activityBillDyn.getDynamicObjectCollection("perpositionentity");
		// naentryentity is cleared before it is refilled, so running generateBill again replaces
		// the rows instead of adding to them.
		DynamicObjectCollection aEntryEntityNew = activityBillDyn.getDynamicObjectCollection("naentryentity");
		aEntryEntityNew.clear();
		DynamicObjectCollection appEntryEntity = ServiceFactory.getService(ActivityBillApplicationService.class).getAppEntryEntity(perpositionentity);
		// Each application row becomes one new naentryentity row, copying instance, company, admin
		// org, position, standard position, job, job level, grade, post type, main-post flag,
		// appointment type, reason group and cadre category into the na-prefixed fields.
		for(int i = 0; i< appEntryEntity.size(); i++){
			DynamicObject personEntryRow = appEntryEntity.get(i);
			DynamicObject dynamicObject = aEntryEntityNew.addNew();
			dynamicObject.set("naentityid", personEntryRow.get("instanceid"));
			dynamicObject.set("nacompany", personEntryRow.get("company"));
			dynamicObject.set("naorg", personEntryRow.get("adminorg"));
			dynamicObject.set("naposition", personEntryRow.get("position"));
			dynamicObject.set("nastposition", personEntryRow.get("stposition"));
			dynamicObject.set("najob", personEntryRow.get("job"));
			dynamicObject.set("najoblevel", personEntryRow.get("joblevel"));
			dynamicObject.set("najobgrade", personEntryRow.get("jobgrade"));
			dynamicObject.set("napostype", personEntryRow.get("postype"));
			dynamicObject.set("isnamainpost", personEntryRow.get("ismainpost"));
			dynamicObject.set("naappointtype", personEntryRow.get("appointtype"));
			dynamicObject.set("naapptreasongroup", personEntryRow.get("apptreasongroup"));
			dynamicObject.set("ncadrecategory", personEntryRow.get("cadrecategory"));
		}
		// The post pattern comes from the first application row only; with no rows the bill keeps
		// its current apostpattern.
		if(!CollectionUtils.isEmpty(appEntryEntity)){
			activityBillDyn.set("apostpattern", appEntryEntity.get(0).get("postpattern"));
		}
    }

	/**
	 * 是否合并
	 */
	protected boolean isMerge() {
		// Always reports true to the base class.
		return true;
	}

	/**
	 * 获取实体编码
	 */
    @Override
    protected String getEntityNumber() {
        // Matches the entity the helpers in this class are created for.
        return "soecadm_discdeci";
    }
}
