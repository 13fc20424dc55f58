/*
 * Read-only lookups over two data entities, "soecadm_appremreg" and "soecadm_apprem", where each
 * "soecadm_apprem" row points to its parent "soecadm_appremreg" row through the appremregid field.
 * Each method builds QFilter conditions, hands them to an HRBaseServiceHelper bound to one entity,
 * and either returns the rows or reduces them to an id, a date, a Boolean or a list. The only
 * state is the two static helpers; other methods create a helper per call for the same entity,
 * with the same result. Several "latest" lookups sort by createtime descending and keep the first
 * row, and several conflict checks exclude the record currently being processed by id.
 * isAppRemRegTerminate is the one method that builds on another method here.
 */
package kd.sihc.soecadm.business.queryservice;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;

import org.apache.commons.lang3.ObjectUtils;

public class AppRemRegQueryService {
	
	/**
	 * Shared logger; used only by the two conflict checks that dump their query results as JSON.
	 */
	private static final Log LOG = LogFactory.getLog(AppRemRegQueryService.class);

	/**
	 * Static helper for "soecadm_apprem", shared by every instance and used by the queryOne/query
	 * methods near the end of the class.
	 */
	private static final HRBaseServiceHelper appremServiceHelper = 
			new HRBaseServiceHelper("soecadm_apprem");

	/**
	 * Static helper for "soecadm_appremreg", used by the map-building and summary lookups at the
	 * end of the class.
	 */
	private static final HRBaseServiceHelper appremRegServiceHelper = 
			new HRBaseServiceHelper("soecadm_appremreg");

	/**
	 * Loads the full "soecadm_appremreg" record whose id equals appRemRegId; isAppRemRegTerminate
	 * relies on this result carrying appremstatus and validstatus.
	 */
	public DynamicObject getAppRemRegInfo(Long appRemRegId) {

		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);

		return hrBaseServiceHelper.loadDynamicObject(qFilter);
	}

	/**
	 * 取得 任免申请单 的数组集合
	 *
	 * @param appRemRegIdList 任免申请单ID
	 * @return 任免申请单
	 */
	public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIdList) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		// An "in" filter matches every id in the list; ids with no record are simply absent from
		// the returned array, so its length can be smaller than the input list.
		QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);

		return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
	}

	/**
	 * 取得 任免申请单终止信息 的数组集合
	 *
	 * @param appRemRegIdList 任免申请单ID
	 * @return 任免申请单
	 */
	public DynamicObject[] getOrgRegTermInfos(List<Long> appRemRegIdList) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
		// Only the id and termination fields are read, so callers must not expect other properties
		// on these rows.
		String selectFields = "id,terminator,terminationdate,terminationexplain";
		
		return hrBaseServiceHelper.queryOriginalArray(selectFields,qFilter.toArray());
	}

	public DynamicObject[] queryAppRemRegByIds(Collection<Long> appRemRegIdList) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id",QCP.in,appRemRegIdList);

		// Reads just the person, acttrandate, modifytime and batch number alongside the id, as
		// original (unloaded) rows.
		return hrBaseServiceHelper.queryOriginalArray("id,appremper,acttrandate,modifytime,batchappremno",new QFilter[]{qFilter});
	}

	/**
	 * Loads the full "soecadm_apprem" row by its own id, not by its parent appremregid.
	 */
	public DynamicObject getAppRemInfo(Long appRemId) {

		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("id", QCP.equals, appRemId);

		return hrBaseServiceHelper.loadDynamicObject(qFilter);

	}

	/**
	 * Same query as getAppRemRegInfo; despite the parameter name, the value is matched against the
	 * "soecadm_appremreg" id.
	 */
	public DynamicObject getAppRemReg(Long appRemId) {

		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id", QCP.equals, appRemId);

		return hrBaseServiceHelper.loadDynamicObject(qFilter);

	}

	public DynamicObject[] getAppRemInfosById(List<Long> appRemIds) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("id", QCP.in, appRemIds);

		QFilter[] filters = { qFilter };

		return hrBaseServiceHelper.loadDynamicObjectArray(filters);
		
	}

	/**
	 * Returns all "soecadm_apprem" rows under one parent appremregid, with no filter on
	 * appremtype.
	 */
	public DynamicObject[] getAppRemInfos(Long appRemRegId) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);

		QFilter[] filters = { qFilter };

		return hrBaseServiceHelper.loadDynamicObjectArray(filters);
		
	}

	/**
	 * List form of the parent lookup; rows from all listed parents come back in one array with no
	 * grouping, so callers must group by appremregid themselves.
	 */
	public DynamicObject[] getAppRemInfos(List<Long> appRemRegIds) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremregid", QCP.in, appRemRegIds);
		QFilter[] filters = { qFilter };

		return hrBaseServiceHelper.loadDynamicObjectArray(filters);
		
	}

	/**
	 * Restricts the children of one parent to appremtype "1"; getRemInfos below is the same query
	 * for appremtype "2".
	 */
	public DynamicObject[] getAppInfos(Long appRemRegId) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "1");

		QFilter[] filters = { qFilter, appTypeFilter };

		return hrBaseServiceHelper.loadDynamicObjectArray(filters);
		
	}

	public DynamicObject[] getRemInfos(Long appRemRegId) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");

		QFilter[] filters = { qFilter, appTypeFilter };
		return hrBaseServiceHelper.loadDynamicObjectArray(filters);

	}

	/**
	 * Among rows with appremtype "2" for the person, sorting by createtime descending makes
	 * element 0 the newest; its id is returned, or null when the person has none.
	 */
	public Long getPerRemInfo(Long appRemPerId) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");

		QFilter[] filters = { qFilter , appTypeFilter};
		DynamicObject[] query = hrBaseServiceHelper.query(filters, "createtime desc");
		if (query.length > 0) {
			return query[0].getLong("id");
		}
		return null;
	}

	public DynamicObject getRecPerRemInfo(Long appRemPerId) {

		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");

		QFilter[] filters = {qFilter, appTypeFilter};
		// Same newest-first selection as getPerRemInfo, but returns the row itself with effectdate
		// selected instead of only the id.
		DynamicObject[] query = hrBaseServiceHelper.query("effectdate", filters, "createtime desc");
		if (query.length > 0) {
			return query[0];
		}
		return null;
	}



	/**
	 * Conflict check: finds a row for the same person whose appremstatus and billstatus are both
	 * "B" and that belongs to a different parent than appRemRegId; returns the first match's id or
	 * null.
	 */
	public Long getPerAppRemProInfo(Long appRemPerId, Long appRemRegId) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appRemStatus = new QFilter("appremstatus",QCP.equals,"B");
		// and() changes appRemStatus in place, so the status element of the filter array is the
		// combined "appremstatus = B and billstatus = B" condition.
		appRemStatus.and("billstatus",QCP.equals,"B");
		QFilter idFilter = new QFilter("appremregid",QCP.not_equals,appRemRegId);
		QFilter[] filters = { qFilter,appRemStatus,idFilter };
		DynamicObject[] query = hrBaseServiceHelper.query(filters);
		// The whole result array is serialized to JSON and logged at info level before the check.
		LOG.info("AppRemReg.mainSubmitCheck.check.query:{}",SerializationUtils.toJsonString(query));
		if (query.length > 0) {
			return query[0].getLong("id");
		}
		return null;
	}

	/**
	 * Like getPerAppRemProInfo but keyed on employee, and also counting rows already at status "C"
	 * whose validstatus is still VALID_WAIT or a single blank.
	 */
	public Long getPerAppRemEmpInfo(Long appRemEmpId, Long appRemRegId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("employee", QCP.equals, appRemEmpId);
		QFilter appRemStatus = new QFilter("appremstatus",QCP.equals,"B");
		appRemStatus.and("billstatus",QCP.equals,"B");
		QFilter finishFilter=new QFilter("appremstatus", QCP.equals, "C");
		QFilter validStatusFilter=new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
		validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
		finishFilter.and(validStatusFilter);
		// After these in-place calls the status condition reads (appremstatus = B and billstatus =
		// B) or (appremstatus = C and (validstatus = VALID_WAIT or validstatus = " ")); the
		// elements of the array are then ANDed with it.
		appRemStatus.or(finishFilter);
		QFilter idFilter = new QFilter("appremregid",QCP.not_equals,appRemRegId);
		QFilter[] filters = { qFilter,appRemStatus,idFilter };
		DynamicObject[] query = hrBaseServiceHelper.query(filters);
		LOG.info("AppRemReg.mainSubmitCheck.check.query:{}",SerializationUtils.toJsonString(query));
		if (query.length > 0) {
			return query[0].getLong("id");
		}
		return null;
	}

	/**
	 * Loads every "soecadm_appremreg" record for the employee whose appremstatus is neither
	 * APPREM_STOP nor APPREM_WAIT and whose validstatus is not VALID_DONE.
	 */
	public DynamicObject[] getAppRemRegInfosWithEmployeeId(Long employeeId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter personFilter = new QFilter("employee", QCP.equals, employeeId);
		QFilter appremstatusNotStopFilter = new QFilter("appremstatus", QCP.not_equals,
				AppRemStatusEnum.APPREM_STOP.getKey());
		QFilter appremstatusNotWaitFilter = new QFilter("appremstatus", QCP.not_equals,
				AppRemStatusEnum.APPREM_WAIT.getKey());
		QFilter validStatusFilter = new QFilter("validstatus", QCP.not_equals,
				AppRemValidStatusEnum.VALID_DONE.getKey());
		QFilter[] filters = {personFilter, appremstatusNotStopFilter, appremstatusNotWaitFilter, validStatusFilter};
		return hrBaseServiceHelper.loadDynamicObjectArray(filters);
	}

	/**
	 * Collects the parent ids of other full-time, appremtype "2" rows for the person that are
	 * either APPREM_ONGOING or VALID_WAIT; the current appRemRegId is excluded.
	 */
	public List<Long> getFullTimeAppRemRegInfosWithPersonId(Long personId, Long appRemRegId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter personFilter = new QFilter("hrperson", QCP.equals, personId);
		QFilter regFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
		QFilter postypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
		QFilter appRemTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		QFilter appremstatusFilter = new QFilter("appremstatus", QCP.equals,
				AppRemStatusEnum.APPREM_ONGOING.getKey());
		QFilter validStatusFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
		// or() is applied inline, so the last array element is the single condition "appremstatus
		// ongoing or validstatus waiting", ANDed with the other four.
		QFilter[] filters = {personFilter, regFilter, postypeFilter, appRemTypeFilter,  appremstatusFilter.or(validStatusFilter)};
		DynamicObject[] query = hrBaseServiceHelper.query("appremregid", filters);
		// distinct() keeps one entry per parent in first-seen order; for example, rows with
		// appremregid 7, 7 and 9 give the list [7, 9].
		return Arrays.stream(query).map(appRem -> appRem.getLong("appremregid")).distinct().collect(Collectors.toList());
	}

	/**
	 * Counterpart of the method above for appremtype "1", which matches only on VALID_WAIT and
	 * ignores appremstatus.
	 */
	public List<Long> getFullTimeWaitValidAppRegInfosWithPersonId(Long personId, Long appRemRegId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter personFilter = new QFilter("hrperson", QCP.equals, personId);
		QFilter regFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
		QFilter postypeFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
		QFilter appRemTypeFilter = new QFilter("appremtype", QCP.equals, "1");
		QFilter validStatusFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
		QFilter[] filters = {personFilter, regFilter, postypeFilter, appRemTypeFilter, validStatusFilter};
		DynamicObject[] query = hrBaseServiceHelper.query("appremregid", filters);
		return Arrays.stream(query).map(appRem -> appRem.getLong("appremregid")).distinct().collect(Collectors.toList());
	}

	/**
	 * 此人未完成任免单是否存在
	 * @param appRemEmpId
	 * @param customFilter
	 * @param appRemRegId
	 * @return {@link DynamicObject}
	 */
	public DynamicObject getPerAppOrRemEmpInfo(Long appRemEmpId, QFilter customFilter, Long appRemRegId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		// 此人未完成任免单是否存在
		QFilter qFilter = new QFilter("employee", QCP.equals, appRemEmpId);
		QFilter idFilter = new QFilter("appremregid",QCP.not_equals,appRemRegId);
		// The caller's extra condition is optional; when given, it is ANDed into the employee
		// filter in place before the parent exclusion is added.
		if(customFilter != null) {
			qFilter.and(customFilter);
		}
		qFilter.and(idFilter);
		// Same pending-or-finished-but-waiting status condition as getPerAppRemEmpInfo, built anew
		// here because the QFilter objects are changed in place.
		QFilter appRemStatus = new QFilter("appremstatus",QCP.equals,"B");
		appRemStatus.and("billstatus",QCP.equals,"B");
		QFilter finishFilter=new QFilter("appremstatus", QCP.equals, "C");
		QFilter validStatusFilter=new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
		validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
		finishFilter.and(validStatusFilter);
		appRemStatus.or(finishFilter);
		QFilter [] filters = {qFilter,appRemStatus};
		// No sort order is given, so with several matches the returned row is whichever the query
		// yields first; only appremtype and id are read.
		DynamicObject[] query = hrBaseServiceHelper.query("appremtype,id", filters);
		if (query.length > 0) {
			return query[0];
		}
		return null;
	}

	/**
	 * 获取此人未完成的任免申请单
	 * @param appRemEmpId
	 * @param appremregId
	 * @return
	 */
	public DynamicObject[] getPerAppRemRegEmpInfo(Long appRemEmpId, Long appremregId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter empFilter =new QFilter("employee", QCP.equals, appRemEmpId);
		// The exclusion of appremregId is added only when appRemEmpId is non-null and not 0;
		// otherwise every matching record for the employee is returned.
		if(appRemEmpId != null && !appRemEmpId.equals(0L)){
			QFilter idFilter = new QFilter("id",QCP.not_equals,appremregId);
			empFilter.and(idFilter);
		}
		// Status here is appremstatus "B" alone, without the billstatus condition used in the
		// "soecadm_apprem" checks, or "C" with validstatus VALID_WAIT or a single blank.
		QFilter status =new QFilter("appremstatus",QCP.equals,"B");
		QFilter finishFilter=new QFilter("appremstatus", QCP.equals, "C");
		QFilter validStatusFilter=new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
		validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
		finishFilter.and(validStatusFilter);
		status.or(finishFilter);
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("appremtype, isacrpersonnel, validstatus", new QFilter[]{empFilter,status});
		return dynamicObjects;
	}

	/**
	 * 按ID获取任免明细的状态数据
	 * @param ids
	 * @return
	 */
	public DynamicObject[] getAppRemInfosByOrigin(List<Long> ids) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("id", QCP.in, ids);
		QFilter[] filters = { qFilter };
		// Returns only id, appremstatus and validstatus per row, for callers that need just the
		// state of each item.
		return hrBaseServiceHelper.queryOriginalArray("id,appremstatus,validstatus",filters);
	}

	/**
	 * 获取记录
	 * @param appRemRegId
	 * @return
	 */
	public DynamicObject getAppRemRegAcrPer(Long appRemRegId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id",QCP.equals,appRemRegId);
		QFilter[] filters = { qFilter };
		// Selects only id and isacrpersonnel; returns null when the id matches nothing.
		DynamicObject[] query = hrBaseServiceHelper.query("id,isacrpersonnel",filters);
		if(query.length > 0){
			return query[0];
		}
		return null;
	}

    /**
     * 获取acttrandate
     * @param appRemRegId
     * @return DynamicObject
     */
    public DynamicObject getAppRemRegInfo4Acttrandate(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);

        // queryOne returns a single row carrying id, acttrandate and movestatus.
        return hrBaseServiceHelper.queryOne("id,acttrandate,movestatus",qFilter);
    }
    
    /**
     * 获取人员最新的未终止主岗任免事项（类型为2）
     * @param appRemPerId
     * 	人员任免ID
     * @return
     */
    public DynamicObject getPerRemInfoWithOutStop(Long appRemPerId) {
    	HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
    	QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
    	QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		// appremstatus "D" is left out here; isAppRemRegTerminate also treats "D" as terminal.
		QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
		QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals, "1");
    	QFilter[] filters = { qFilter, appTypeFilter,stopFilter,  isMainPostFilter};
		// Sorted newest first, so the row returned is the latest main-post (ismainpost "1") row of
		// appremtype "2"; affairstype is also read for callers.
		DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate,affairstype", filters, "createtime desc");
		if (query.length > 0) {
			return query[0];
		}
        return null;
    }
	/**
	 * 获取人员未终止的全职任免事项（类型为2）
	 */
	public DynamicObject[] getFullTimeAppRem(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
		// validstatus "2" is excluded as well; isAppRemRegTerminate treats it as terminal
		// alongside status "D".
		QFilter validFilter = new QFilter("validstatus", QCP.not_equals, "2");
		QFilter isMainPostFilter = new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
		QFilter[] filters = { qFilter, appTypeFilter,stopFilter,  isMainPostFilter,validFilter};
		// Unlike the single-row lookups, every matching full-time row is returned, newest first,
		// with its parent id selected.
		DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate,appremregid", filters, "createtime desc");
		return query;
	}

	/**
	 * 获取人员最新的未终止主岗任免事项（类型为1）
	 */
	public DynamicObject getPerAemInfoWithOutStop(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "1");
		QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
		QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals, "1");
		QFilter[] filters = { qFilter, appTypeFilter,stopFilter,  isMainPostFilter};
		DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate", filters, "createtime desc");
		if (query.length > 0) {
			return query[0];
		}
		return null;

	}

    /**
     * fetch appRemReg main post effectiveDate from entry "aentryentity"
     *
     * @param appRemRegDy
     * @return
     */
    public Date getAppRemRegMainPostEffectiveDate(DynamicObject appRemRegDy) {
        // Reads the "aentryentity" entry rows already held on the passed object; no query is made.
        DynamicObjectCollection aEntryEntity = appRemRegDy.getDynamicObjectCollection("aentryentity");
        // isNotEmpty is false for both a null and an empty collection, so either case falls
        // through to return null.
        if (ObjectUtils.isNotEmpty(aEntryEntity)) {
            for (DynamicObject entry : aEntryEntity) {
                String isAMainPost = entry.getString("isamainpost");
                // The first entry flagged "1" wins; with two flagged entries, the later one's date
                // is never read.
                if ("1".equals(isAMainPost)) {
                    return entry.getDate("aacteffdate");
                }
            }
        }
        return null;
    }

	/**
	 * Ids of every full-time, appremtype "2" row for the person, with no status filter.
	 */
	public List<Long> getAllRecPerRemId(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		qFilter.and("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		QFilter[] filters = { qFilter ,appTypeFilter };
		DynamicObject[] query = hrBaseServiceHelper.query(filters);
		if (ObjectUtils.isNotEmpty(query)) {
			return Arrays.stream(query).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		}
		// An empty match gives null rather than an empty list, so callers must check for null
		// before iterating.
		return null;
	}

    /**
     * 返回的是任免事项的ID，有效状态，生效日期，排序按创建日期降序
     * @param appRemPerId 人员ID
     * @return
     */
    public DynamicObject getAdverseAppremStatusByAppremperIdAndAppremregId(Long appRemPerId) {
        HRBaseServiceHelper appRemHrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter appRemPerFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals, "1");
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        // Chained and() calls merge all four conditions into appRemPerFilter, and toArray() wraps
        // that single combined filter.
        DynamicObject[] query = appRemHrBaseServiceHelper.query("id,validstatus,effectdate", appRemPerFilter.and(isMainPostFilter).and(appTypeFilter).and(stopFilter).toArray(), "createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

	/**
	 * Returns the latest effectdate among the person's appremtype "2" rows whose post category id
	 * equals INT_ONETHOONE and whose validstatus is "0".
	 */
	public Date getAllWaitWayAppremEffectDate(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		QFilter allTypeFilter = new QFilter("postype.postcategory.id", QCP.equals, AppRemRegConstants.INT_ONETHOONE);
		QFilter dsxQFilter = new QFilter("validstatus", QCP.equals, "0");
		DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate", qFilter.and(appTypeFilter).and(allTypeFilter).and(dsxQFilter).toArray());
		if(ObjectUtils.isNotEmpty(query)){
			// Rows without an effectdate are dropped before taking the maximum; for dates null, D1
			// and a later D2, the result is D2, and if all are null the method returns null.
			Optional<DynamicObject> max = Arrays.stream(query).filter(obj -> !Objects.isNull(obj.getDate("effectdate"))).max(Comparator.comparing(obj -> obj.getDate("effectdate")));
			if(max.isPresent()){
				return max.get().getDate("effectdate");
			}
		}
		return null;
	}

	/**
	 * Returns the position and job ids of the person's appremtype "2" rows at status "B" or "C"
	 * whose validstatus is not "2".
	 */
	public DynamicObject[] getNotExistPositionOrJob(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		// or() on the new filter yields the single condition "appremstatus = B or appremstatus =
		// C".
		QFilter appremStatusFilter = new QFilter("appremstatus", QCP.equals, "B").or("appremstatus", QCP.equals, "C");
		QFilter validstatusFilter = new QFilter("validstatus", QCP.not_equals, "2");
		QFilter[] filters = { qFilter, appTypeFilter, appremStatusFilter,validstatusFilter };
		return hrBaseServiceHelper.query("id,position.id,job.id", filters);
	}

	/**
	 * Despite the name, a single parent id is matched; the result is its main-post row of
	 * appremtype "2", via the shared static helper.
	 */
	public DynamicObject queryAppremByIds(Long appremregid) {
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregid);
		QFilter qFilter1 = new QFilter("ismainpost", QCP.equals, "1");
		QFilter qFilter2 = new QFilter("appremtype", QCP.equals, "2");
		return appremServiceHelper.queryOne("id,appremtype,ismainpost,appointtype", qFilter.and(qFilter1).and(qFilter2).toArray());
	}

	/**
	 * Same as queryAppremByIds without the appremtype condition, so a main-post row of either type
	 * can come back.
	 */
	public DynamicObject queryAppointTypeByIds(Long appremregid) {
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregid);
		QFilter qFilter1 = new QFilter("ismainpost", QCP.equals, "1");
		return appremServiceHelper.queryOne("id,appremtype,ismainpost,appointtype", qFilter.and(qFilter1).toArray());
	}

	/**
	 * Loosest variant: any one child row of the parent, main post or not.
	 */
	public DynamicObject queryAppointTypeByAppremRegId(Long appremregid) {
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregid);
		return appremServiceHelper.queryOne("id,appremtype,ismainpost,appointtype", qFilter.toArray());
	}

    public DynamicObject queryAppremRegById(Long appremregid) {
        HRBaseServiceHelper appRemRegHrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // This queryOne overload looks the record up directly by its primary key value and selects
        // only id and appremtype.
        return appRemRegHrBaseServiceHelper.queryOne("id,appremtype",appremregid);
    }

    //查询主岗任免事项（类型为2）的生效日期
    public DynamicObject getRMainEffectDateByAppremRegId(Long appRemRegId) {
		// Returns id and effectdate of the parent's main-post, appremtype "2" row, passing the
		// combined QFilter itself rather than an array.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
		QFilter qFilter1 = new QFilter("ismainpost", QCP.equals, "1");
		QFilter qFilter2 = new QFilter("appremtype", QCP.equals, "2");
		return hrBaseServiceHelper.queryOne("id,effectdate", qFilter.and(qFilter1).and(qFilter2));
    }

	/**
	 * Same full-time, appremtype "2" filter as getAllRecPerRemId, but returns the rows with only
	 * depemp selected, and an empty match is not turned into null.
	 */
	public DynamicObject[] getAllRecPerRemInfo(Long appRemPerId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
		QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
		qFilter.and("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
		QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
		QFilter[] filters = { qFilter, appTypeFilter };
		DynamicObject[] query = hrBaseServiceHelper.query("depemp",filters);
		return query;
	}

	/**
	 * 查询申请单是否已终止或生效失败
	 * @param appRemRegId 任免申请单ID
	 * @return
	 */
	public boolean isAppRemRegTerminate(Long appRemRegId) {
		// Assumes appRemRegId resolves to a record, since the result is read directly without a
		// null check.
		DynamicObject appRemRegInfo = getAppRemRegInfo(appRemRegId);
		String appRemStatus = appRemRegInfo.getString("appremstatus");
		String validStatus = appRemRegInfo.getString("validstatus");
		// Example: appremstatus "D" with any validstatus returns true, as does validstatus "2"
		// with any appremstatus; "B" with "0" returns false.
		if("D".equals(appRemStatus)
				|| "2".equals(validStatus)) {
			return true;
		}
		return false;
	}

	/**
	 * 通过任免事项id查询其affairstype是否不为0
	 * @param appremId 人员任免事项id
	 * @return 查不到时返回null
	 */
	public Boolean getAffairstypeByAppremId(Long appremId) {
		DynamicObject affairstypes = appremServiceHelper.queryOne("affairstype", appremId);
		// Null is returned both when no row exists for the id and when the row lacks the
		// affairstype property, which separates "unknown" from false.
		if(HRObjectUtils.isEmpty(affairstypes) || !affairstypes.containsProperty("affairstype")){
			return null;
		} else{
			// Any affairstype other than "0", including a missing value, yields true; for example
			// "0" gives false and "1" gives true.
			return !"0".equals(affairstypes.getString("affairstype"));
		}
	}

	/**
	 * 取得任免事项 affairstype != 0 的任免事项id
	 * @param appremIds 任免事项id
	 * @return
	 */
	public List<Long> getAffairstypeByAppremIds(List<Long> appremIds) {

		// Rows are read once for all ids; the filter below keeps those whose affairstype is not
		// "0", so ids with no row are dropped silently.
		DynamicObject[] affairstypes = appremServiceHelper.query("id,affairstype",new QFilter("id", QCP.in, appremIds).toArray());
		List<DynamicObject> collect = Arrays.stream(affairstypes).filter(affairstype -> !"0".equals(affairstype.getString("affairstype"))).collect(Collectors.toList());

		return collect.stream().map(co -> co.getLong("id")).collect(Collectors.toList());
	}

	/**
	 * 取得 任免申请单 的数组集合
	 *
	 * @param appRemRegIdList 任免申请单ID
	 * @return 任免申请单
	 */
	public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIdList, String selectProperties) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
		QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);

		// The caller chooses the selected fields, so the returned rows carry only what
		// selectProperties names.
		return hrBaseServiceHelper.query(selectProperties, qFilter.toArray());
	}

	/**
	 * 获得任免事项ID到所属任免申请单的映射
	 * @param appRemRegIdList
	 * @return
	 */
	public Map<Long, DynamicObject> getAppremRegInfoMap(List<Long> appRemRegIdList) {
		// 16 is only the initial size; the map grows with the number of matching children.
		Map<Long, DynamicObject> map = Maps.newHashMapWithExpectedSize(16);
		QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
		// Parents are loaded with the person's name, number and id so each map value can be
		// displayed without another query.
		DynamicObject [] appremRegs = appremRegServiceHelper.query("id,createtime,appremtype,appremper.name,appremper.number,appremper.id", qFilter.toArray());

		QFilter qFilter2 = new QFilter("appremregid", QCP.in, appRemRegIdList);
		// Children are found through their appremregid, using the same id list that selected the
		// parents.
		DynamicObject [] apprems = appremServiceHelper.query("id,appremregid", qFilter2.toArray());

		for(DynamicObject apprem :apprems){
			for(DynamicObject appremReg :appremRegs){
				// Nested scan pairs each child with its parent by id; a child whose parent was not
				// loaded gets no entry, and a parent with no children appears in no value.
				if(apprem.getLong("appremregid") == appremReg.getLong("id")){
					map.put(apprem.getLong("id"), appremReg);
				}
			}
		}

		return map;
	}


	public DynamicObject getAppremRegInfo(Long appremRegId) {

		// Only id, createtime, appremtype and the person's name are loaded.
		return appremRegServiceHelper.queryOne("id,createtime,appremtype,appremper.name"
				,appremRegId);
	}

    /**
     * List form of getAppremRegInfo that also selects the person's number; ids with no record are
     * simply absent from the result.
     */
    public DynamicObject[] getAppremRegInfos(List<Long> appremRegIds) {
        return appremRegServiceHelper.query("id,createtime,appremtype,appremper.name,appremper.number", new QFilter("id", QCP.in, appremRegIds).toArray());
    }
}
