/*
 * Static helpers that read and delete records in the appointment/removal roster
 * (hrpi_appointremoverel) and read position-organization relations (hrpi_empposorgrel), employee
 * cadre rows (hrpi_empcadre) and cadre categories. Some methods call remote business services by
 * service and method name and cast the untyped result. The others build QFilter arrays and load
 * through the shared HRBaseServiceHelper constants. Most roster queries require iscurrentversion
 * "1", businessstatus "1" and datastatus "0" or "1"; the "Expire" variants look for businessstatus
 * "2" instead. getExpireBusinessStatusEmpOrgRel chains three steps: relation ids, one roster
 * lookup per id, then a reload of the matching relations.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

import org.apache.commons.lang3.ObjectUtils;

public class AppRemHRPIService {

    /**
     * Roster helper used by most methods; HRPI_APPOINTREMOVEREL_SERVICE_HELPER below targets the
     * same entity, so both see the same rows.
     */
    private final static HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private final static HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper EMPPOSORGREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper HRPI_APPOINTREMOVEREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");


    private static final Log logger = LogFactory.getLog(AppRemHRPIService.class);

    /**
     * Remote call to the hrpi person service; the result is cast to a map without any check of its
     * contents.
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[]{personId});
    }

    /**
     * Asks listPersonEmpOrgRel for one employee and returns that employee's primary relation map,
     * or null when the call fails, there are no relations or none is primary.
     */
    public static Map<String, Object> getPrimaryEmpposorgrelWithEmployeeId(Long employeeId) {
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
            "hrpi", "IHRPIDepempService", "listPersonEmpOrgRel", new Object[]{"employee", Collections.singletonList(employeeId)});
        if (invokeResult != null && (boolean)invokeResult.get("success")) {
            // The "data" map is keyed by employee id, so the lookup uses the same Long that was
            // sent in the request list.
            List<Map<String, Object>> allEmpposorgrels = (List<Map<String, Object>>)((Map<?, ?>)invokeResult.get("data")).get(employeeId);
            if (CollectionUtils.isEmpty(allEmpposorgrels)) {
                return null;
            }
            // 获取主任职经历
            List<Map<String, Object>> primaryEmpposorgrel =
                allEmpposorgrels.stream().filter(empposorgrel -> empposorgrel.get("isprimary").equals("1")).collect(Collectors.toList());
            // Only entries whose isprimary equals the string "1" are kept; with none, null is
            // returned rather than a non-primary relation.
            if (CollectionUtils.isEmpty(primaryEmpposorgrel)) {
                return null;
            }
            // A single primary relation is returned as is, without looking at its startdate.
            if (primaryEmpposorgrel.size() == 1) {
                return primaryEmpposorgrel.get(0);
            }
            // 多个任职经历 获取生效日期最新的
            Optional<Map<String, Object>> latestRecord = primaryEmpposorgrel.stream().max((Comparator.comparing(map -> {
                if (map.get("startdate") == null) {
                    return new Date(0L);
                }
                return (Date)map.get("startdate");
            })));
            return latestRecord.orElse(null);
        } else {
            // When the whole result is null the logged message is empty; either way the caller
            // gets null, not an exception.
            String errorInfo = invokeResult != null ? (String)invokeResult.get("msg") : "";
            logger.error("getPrimaryEmpposorgrelWithEmployeeId failed errorInfo :{}", errorInfo);
            return null;
        }
    }

    /**
     * Remote call returning the organization ids tied to the person, cast to a list of Long.
     */
    public static List<Long> listPersonOrgIds(Long personId) {
        return (List<Long>)DispatchServiceHelper.invokeBizService("hrmp",
            "hrpi", "IHRPIPersonService", "listPersonOrgIds", new Object[]{personId});

    }

    /**
     * Goes to the "hr" cloud's hspm service, unlike the hrpi calls above, and returns its record
     * array unchanged.
     */
    public static DynamicObject[]  getErmanFileByDepempId(List<Long> depempIds){
        return (DynamicObject[])DispatchServiceHelper.invokeBizService("hr",
            "hspm", "IHSPMService", "getErmanFileByDepempId", new Object[]{depempIds});
    }

    public static Map<String, Object> getEmpOrgrel(Long depempId) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
            "hrpi", "IHRPIDepempService", "getEmpOrgrel", new Object[]{depempId});
    }

    /**
     * Returns the roster record id, or 0L when no record matches, so callers test for 0 rather
     * than null.
     */
    public static Long getAppointRemoveRel(Long empposrelId) {
        final DynamicObject dynamicObject = getAppointRemoveRelDyn(empposrelId);
        return HRObjectUtils.isEmpty(dynamicObject) ? 0L : dynamicObject.getLong("id");
    }

    /**
     * One current roster row for the relation, limited to businessstatus "1" and datastatus "0" or
     * "1"; getAppointRemoveRel and other callers rely on these conditions.
     */
    public static DynamicObject getAppointRemoveRelDyn(Long empposrelId) {
        QFilter empposrelIdFilter = new QFilter("empposrel.id", QCP.equals, empposrelId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter, businessstatusFilter, datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * Same as getAppointRemoveRelDyn but without the businessstatus condition, so rows of any
     * business status also match.
     */
    public static DynamicObject getAppointRemoveRelDynWithoutStatus(Long empposrelId) {
        QFilter empposrelIdFilter = new QFilter("empposrel.id", QCP.equals,  empposrelId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter,datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * Looks up by primary key alone, with no current-version condition, unlike getEmpposorgrel.
     */
    public static DynamicObject getEmpposorgrelDynWithId(Long id) {
        QFilter idFilter = new QFilter("id", QCP.equals, id);
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObject(new QFilter[]{idFilter});
    }

    /**
     * Filters on employee.id and drops roster rows whose empposrel id is 0, so only rows linked to
     * a relation come back.
     */
    public static DynamicObject[] getAppointRemoveRelByPersonIdWithEmpposrelNotNull(Long employeeId) {
        QFilter empposrelIdFilter = new QFilter("employee.id", QCP.equals,  employeeId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter empposrelFilter = new QFilter("empposrel.id", "!=", 0L);
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter, businessstatusFilter, empposrelFilter,datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Same status conditions as getAppointRemoveRelByPersonIdWithEmpposrelNotNull, but keyed by
     * person.id and keeping rows without a relation.
     */
    public static DynamicObject[] getAppointRemoveRelByPersonId(Long personId) {
        QFilter empposrelIdFilter = new QFilter("person.id", QCP.equals,  personId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        QFilter[] filters = new QFilter[]{empposrelIdFilter, currentFilter, businessstatusFilter,datastatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Finds roster rows matching an appointment record by person name, department, company and
     * postype, plus position details chosen by postpattern. Every extra condition is ANDed onto
     * adminFilter, which then sits in the filter array next to the status filters.
     */
    public static DynamicObject[] selectAppRemRels(DynamicObject appRem) {
        QFilter nameFilter = new QFilter("person.name", QCP.equals, appRem.getString("hrperson.name"));
        QFilter  statusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        // The department id of the record is compared with the business object id of the roster's
        // admin-org version.
        QFilter adminFilter = new QFilter("adminorgvid.boid", QCP.equals, appRem.get("department.id"));
        final String positionType = appRem.getString("postpattern");
        // postpattern "0" adds a standard-position condition, "1" a position one and "2" a job
        // one; any other non-empty value adds only the apositiontype condition. For example,
        // postpattern "1" with position.id 123 adds apositiontype = "1" and positionvid.boid =
        // 123.
        if (!HRObjectUtils.isEmpty(positionType)) {
            adminFilter.and(new QFilter("apositiontype", QCP.equals, appRem.getString("postpattern")));
            if (HRStringUtils.equals(positionType, "0")) { // 标准岗位任职
                if (HRStringUtils.isNotEmpty(appRem.get("stposition.id").toString())) {
                    adminFilter.and(new QFilter("stdpositionvid.boid", QCP.equals, appRem.get("stposition.id")));
                }
            } else if(HRStringUtils.equals(positionType, "1")) { // 岗位任职
                if (HRStringUtils.isNotEmpty(appRem.get("position.id").toString())) {
                    adminFilter.and(new QFilter("positionvid.boid", QCP.equals, appRem.get("position.id")));
                }
            }else if (HRStringUtils.equals(positionType, "2")) { // 职位任职
                if (HRStringUtils.isNotEmpty(appRem.get("job.id").toString())) {
                    adminFilter.and(new QFilter("jobvid.boid", QCP.equals, appRem.get("job.id")));
                }
            }
        }
        // Company and postype conditions are added whatever postpattern holds.
        adminFilter.and(new QFilter("company.boid", QCP.equals, appRem.get("company.id")));
        adminFilter.and(new QFilter("postype", QCP.equals, appRem.get("postype.id")));
        QFilter[] filters = new QFilter[] {nameFilter, adminFilter, statusFilter, currentFilter,dataStatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Same conditions as getAppointRemoveRelDyn, built as one chained QFilter instead of an array.
     */
    public static DynamicObject selectEffectAppRemRel(Long empPosOrgRelId) {
        QFilter qFilter = new QFilter("empposrel.id", QCP.equals, empPosOrgRelId)
                .and("businessstatus", QCP.equals,"1")
                .and("iscurrentversion", QCP.equals,"1")
                .and("datastatus", QCP.in, new String[]{"0", "1"});
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(qFilter);
    }

    /**
     * Same as selectEffectAppRemRel without the businessstatus condition.
     */
    public static DynamicObject selectAppRemRel(Long empPosOrgRelId) {
        QFilter qFilter = new QFilter("empposrel.id", QCP.equals, empPosOrgRelId)
                .and("iscurrentversion", QCP.equals,"1")
                .and("datastatus", QCP.in, new String[]{"0", "1"});
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(qFilter);
    }

    /**
     * Loads a cadre category by id with no version or status condition.
     */
    public static DynamicObject getCadrecategory(Long cadrecategoryId) {
        QFilter cadrecategoryIdFilter = new QFilter("id", QCP.equals, cadrecategoryId);
        return CADRECATEGORY_SERVICE_HELPER.loadDynamicObject(cadrecategoryIdFilter);
    }

    /**
     * Loads a relation by id, but only its current version row.
     */
    public static DynamicObject getEmpposorgrel(Long empposrelId) {
        QFilter idFilter = new QFilter("id", QCP.equals, empposrelId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{idFilter,currentFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * Batch form of getEmpposorgrel; ids are passed to an "in" condition.
     */
    public static DynamicObject[] getEmpposorgrels(List<Object> relIds) {
        QFilter idFilter = new QFilter("id", QCP.in, relIds);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{idFilter,currentFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * The current cadre row of an employee: besides the version and status conditions, only rows
     * whose enddate is exactly 2999-12-31 match.
     */
    public static DynamicObject getEmpCadre(Long employeeId) {
        QFilter idFilter = new QFilter("employee", QCP.equals, employeeId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        Date endDate = DateUtils.parseDate("2999-12-31");
        QFilter endDateFilter = new QFilter("enddate", QCP.equals, endDate);
        QFilter[] filters = new QFilter[]{idFilter, currentFilter, businessstatusFilter, datastatusFilter, endDateFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObject(filters);
    }

    /**
     * Maps each employee id to the id of its current primary relation with datastatus exactly "1".
     * Employees without such a row are absent from the map; the map is presized to the input size.
     */
    public static Map<Long, Long> getEmpposorgrelMapByEmpId(List<Long> empIdList){
        Map<Long,Long> resultMap = new HashMap<>(empIdList.size());
        QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        qFilter.and("isprimary",QCP.equals,"1")
                .and("datastatus", QCP.equals, "1")
                .and("employee", QCP.in, empIdList);
        // Only the employee field is selected; the row id is read alongside it in the loop below.
        DynamicObject[] empposorgRels = EMPPOSORGREL_SERVICE_HELPER.query("employee", new QFilter[]{qFilter});
        if (ObjectUtils.isNotEmpty(empposorgRels)) {
            for (DynamicObject empposorgRel : empposorgRels) {
                // If one employee has several matching primary rows, the last one read overwrites
                // the earlier ones.
                resultMap.put(empposorgRel.getLong("employee.id"),empposorgRel.getLong("id"));
            }
        }
        return resultMap;
    }

    /**
     * 任免人员变动删除关联的任免记录
     *
     * @param recordId 变动记录id
     * @param appRemAffairDy 事务任免记录
     */
    public static void deleteEmpAppRemRel(Long recordId, DynamicObject appRemAffairDy) {
        // An appremrelid of 0 means the affair record created no roster row, so nothing is fetched
        // or deleted.
        long appRemRelId = appRemAffairDy.getLong("appremrelid");
        logger.info("AppRemHRPIService.deleteEmpAppRemRel[recordId->{},appRemRelId->{}]", recordId, appRemRelId);
        // 若新增了任免人员花名册数据，则进行删除
        if (appRemRelId != 0L) {
            // Reads the change details of the person change record; the result nests a data map
            // whose "data" entry is the list of changed entities.
            Map<String, Map<String, Object>> recordInfo = (Map<String, Map<String, Object>>) DispatchServiceHelper.invokeBizService
                    ("hr", "hpfs", "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
            logger.info("AppRemHRPIService.deleteEmpAppRemRel.recordInfo->{}", recordInfo);
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) recordInfo.get("data").get("data");
            // Keeps only entries for the roster entity with chgmode "0" and collects their idafter
            // values; appRemRelId itself serves only as the guard above and in the log.
            List<Long> appRemRelIdList = dataList.stream()
                    .filter(stringObjectMap -> "hrpi_appointremoverel".equals(stringObjectMap.get("entity"))
                            && "0".equals(stringObjectMap.get("chgmode")))
                    .map(stringObjectMap -> (Long) stringObjectMap.get("idafter")).collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(appRemRelIdList)) {
                // Deletes every roster row whose boid is among the collected ids; an empty list
                // skips the delete.
                APPREMREL_SERVICE_HELPER.deleteByFilter(new QFilter[]{new QFilter("boid", "in", appRemRelIdList)});
            }
        }
    }

    /**
     * The person field of every current cadre row, with no business status, data status or end
     * date condition.
     */
    public static DynamicObject[] getCadrePersonIds() {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.query("person", filters);
    }

    /**
     * Employee ids of the cadre rows getEmpCadre would match; several rows of one employee give
     * repeated ids, as the list is not deduplicated.
     */
    public static List<Long> getCadreEmployeeIds() {
        QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1"});
        Date endDate = DateUtils.parseDate("2999-12-31");
        QFilter endDateFilter = new QFilter("enddate", QCP.equals, endDate);

        QFilter[] filters = new QFilter[]{currentFilter, businessFilter, dataStatusFilter, endDateFilter};
        final DynamicObject[] employees = HRPI_EMPCADRE_SERVICE_HELPER.query("employee", filters);
        return Arrays.stream(employees)
                .map(employee -> employee.getLong("employee.id"))
                .collect(Collectors.toList());
    }

    /**
     * Broader than getCadreEmployeeIds: only current version and datastatus exactly "1", with no
     * business status or end date condition.
     */
    public static List<Long> getAllCadreEmployeeIds() {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{currentFilter, dataStatusFilter};
        final DynamicObject[] employees = HRPI_EMPCADRE_SERVICE_HELPER.query("employee", filters);
        List<Long> employeeIds = Arrays.stream(employees)
            .map(employee -> employee.getLong("employee.id"))
            .collect(Collectors.toList());
        return employeeIds;
    }

    /**
     * 查询业务状态为作废、且仍关联有效任免记录的任职记录
     */
    public static DynamicObject[] getExpireBusinessStatusEmpOrgRel(Long employeeId){
        // Step one selects the employee's current relations with businessstatus "2" and a
        // full-time or part-time postype; step two keeps those still referenced by a current
        // roster row with businessstatus "1"; step three reloads the kept relations in full.
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "2");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        // 按人员类型过滤
        QFilter postTypeFilter = new QFilter("postype", "=", AppRemAffairsConstants.POSTYPE_FULLTIME_ID)
             .or("postype", "=", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        // The postype OR group is a single QFilter, so it is ANDed as one unit with the other
        // array entries.
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, postTypeFilter, employeeIdFilter};
        DynamicObject[] assignments = EMPPOSORGREL_SERVICE_HELPER.query("id", empFilters);
        List<Long> empposorgrels = new ArrayList<>(16);
        if (Objects.nonNull(assignments) && assignments.length !=0){
            for(DynamicObject assignment : assignments){
                // One roster query runs per relation; unlike most roster queries here, this one
                // has no datastatus condition.
                QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.equals, (Long)assignment.get("id"));
                QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
                QFilter[] filters = new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
                DynamicObject appointRemoveRel = HRPI_APPOINTREMOVEREL_SERVICE_HELPER.queryOne("empposrel", filters);
                if (Objects.nonNull(appointRemoveRel)){
                    empposorgrels.add((Long)assignment.get("id"));
                }
            }
        }
        // Full relation objects are loaded only for the ids that passed the roster check.
        QFilter idFilter = new QFilter("id", QCP.in, empposorgrels.toArray());
        QFilter[] filters = new QFilter[]{idFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 查询任免花名册中关联的任职记录根据业务和当前版本
     */
    public static DynamicObject[] getAppRemRelByEmpposrelIds(List<Long> empposrelIds) {
        // Selects only empposrel and cadrecat for current roster rows with businessstatus "1";
        // there is no datastatus condition.
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.in, empposrelIds);
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
        return HRPI_APPOINTREMOVEREL_SERVICE_HELPER.query("empposrel,cadrecat", filters);
    }

    /**
     * 查询任免花名册中关联的任职记录根据作废业务和当前版本
     */
    public static List<Long> getExpireStatusAppRemRel(List<Long> empposrelIds){
        // Returns the relation ids of current roster rows with businessstatus "2"; a relation
        // appears once per matching row.
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter empposorgrelidFilter = new QFilter("empposrel", QCP.in, empposrelIds);
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{empposorgrelidFilter, businessstatusFilter, currentFilter};
        DynamicObject[] dyns = HRPI_APPOINTREMOVEREL_SERVICE_HELPER.query("empposrel", filters);
        return Arrays.stream(dyns).map(dyn -> dyn.getLong("empposrel.id")).collect(Collectors.toList());
    }

    /**
     * Full current relations of the employee with businessstatus and datastatus both "1", limited
     * to full-time or part-time postype.
     */
    public static DynamicObject[] getValidBusinessStatusEmpOrgRel(Long employeeId) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        // 按人员类型过滤
        QFilter postTypeFilter = new QFilter("postype", "=", AppRemAffairsConstants.POSTYPE_FULLTIME_ID)
            .or("postype", "=", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, postTypeFilter, employeeIdFilter,datastatusStatusFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(empFilters);
    }

    /**
     * Batch form of getValidBusinessStatusEmpOrgRel, with the employee condition switched to "in".
     */
    public static DynamicObject[] getBatchValidBusinessStatusEmpOrgRel(List<Long> employeeIds) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter datastatusStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter employeeIdFilter = new QFilter("employee", "in", employeeIds);
        // 按人员类型过滤
        QFilter postTypeFilter = new QFilter("postype", "=", AppRemAffairsConstants.POSTYPE_FULLTIME_ID)
            .or("postype", "=", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, postTypeFilter, employeeIdFilter,
            datastatusStatusFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(empFilters);
    }

    /**
     * Accepts businessstatus "1" or "2" and has no datastatus condition, so it returns both live
     * and expired relations of the employee.
     */
    public static DynamicObject[] getAllBusinessStatusEmpOrgRel(Long employeeId) {
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1").or("businessstatus", QCP.equals, "2");
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        // 按人员类型过滤
        QFilter postTypeFilter = new QFilter("postype", "=", AppRemAffairsConstants.POSTYPE_FULLTIME_ID)
            .or("postype", "=", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        QFilter[] empFilters = new QFilter[]{currentFilter, businessStatusFilter, postTypeFilter, employeeIdFilter};
        return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(empFilters);
    }

}
