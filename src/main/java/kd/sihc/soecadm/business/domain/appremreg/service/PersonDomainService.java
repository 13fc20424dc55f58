/*
 * Wraps person-related external service calls and two base data tables so callers get empty
 * collections instead of results the helpers report as empty. The static methods fetch employment
 * records (all, several employees at once, or part-time only) and standard positions under
 * administrative organizations through PersonExternalService. getPosType reads the post type table
 * directly. The instance methods resolve an employee's primary employment record and look up
 * single employee and labor-relation-status rows. The two static helpers below are shared by every
 * call.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

/**
 * @Description：人员的外部服务接口整合
 */
public class PersonDomainService {
    /**
     * Shared helper bound to the hrpi_employee entity; only queryEmployee reads it.
     */
    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee"); /**人员信息 */
    /**
     * Helper for the labor relation status entity; only queryLaborRelStatus reads it.
     */
    private static final HRBaseServiceHelper HBSS_LABORRELSTATUS = HRBaseServiceHelper.create("hbss_laborrelstatus"); /** 劳动关系状态*/


    /**
     * @Description 根据人员 id 、人事服务接口、查询到任职经历信息
     *
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long employeeId) {
        List<Map<String, Object>> listEmpposorgrelsWithEmployeeId = PersonExternalService.getListEmpposorgrelsWithEmployeeId(employeeId);
        // When the utility reports the list as empty, a new ArrayList is returned instead of the
        // service's own result.
        if (CollectionUtils.isEmpty(listEmpposorgrelsWithEmployeeId)) {
            return new ArrayList<>(16);
        }
        return listEmpposorgrelsWithEmployeeId;
    }

    /**
     * 集合中的任职经历
     *
     * @param employeeIds 人员ID集合
     * @return 任职经历
     */
    public static Map<Long, List<Map<String, Object>>> getEmpposorgrelMaps(List<Long> employeeIds) {
        // The result is keyed by employee id, one list of employment records per employee, as the
        // external service groups them.
        Map<Long, List<Map<String, Object>>> empposorgrelsWithEmployeeIds = PersonExternalService.getListEmpposorgrelsWithEmployeeIds(employeeIds);
        // An empty answer is replaced by a new HashMap, so each empty call gets its own map.
        if (HRMapUtils.isEmpty(empposorgrelsWithEmployeeIds)) {
            return new HashMap<>(16);
        }
        return empposorgrelsWithEmployeeIds;
    }

    /**
     * @Description 根据人员 id 查询到兼职任职经历
     * @param employeeId 人员id
     * @return List<Map<String,Object>> 兼职任职记录
     */
    public static List<Map<String, Object>> getPartListEmpposorgrels(Long employeeId) {
        // 查询兼职任职信息
        List<Map<String, Object>> listEmpposorgrelsWithEmployeeIdAndPostType = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        // The external query is restricted to the part-time post type constant, so full-time
        // records never appear here.
        if (CollectionUtils.isNotEmpty(listEmpposorgrelsWithEmployeeIdAndPostType)){
            return listEmpposorgrelsWithEmployeeIdAndPostType;
        }else {
            return new ArrayList<>(16);
        }
      }



    /**
     * @param posTypeIdList 岗位类型ID集合
     * @return List<Long> 属于1010、1020的岗位类型ID集合
     */
    public static List<Long> getPosType(List<Long> posTypeIdList){
        // The two "id in" filters are joined with AND, so the result is the intersection of the
        // given ids and the two constants. Example: input [fullTimeId, 99] returns [fullTimeId]
        // when that row exists, and input [99] returns an empty list.
        QFilter filter = new QFilter("id", "in", posTypeIdList);
        List<Long> idList = new ArrayList<>(10);
        idList.add(AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        idList.add(AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        filter.and(new QFilter("id", "in", idList));
        // A new helper for hbss_postype is created on each call rather than held in a static
        // field.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_postype");
        DynamicObject[] posTypes = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        List<Long> ids = new ArrayList<>(10);
        // Ids come out in the order the rows were loaded, not the order of posTypeIdList.
        for (DynamicObject posType: posTypes) {
            ids.add(posType.getLong("id"));
        }
        return ids;
    }

    /**
    * @param orgId 行政组织Id
    * @return List<Long> 机构下标准岗位ID集合
    */
    public static List<Long> getStandardPositionIds(Long orgId){
        // Single-organization form of getStandardPositionIdsByAdminOrgs, with the same parsing of
        // the response.
        List<Long> standardPositionIds = new ArrayList<>(10);
        Map<String, Object> standardPositionByOrg = PersonExternalService.queryStandardPositionByOrg(Collections.singletonList(orgId));
        // The response is accepted only when "code" equals Integer 200. Integer.equals is
        // type-sensitive, so a Long or String 200 fails the check and an empty list is returned.
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))){
            // "data" holds one map per organization, each with an optional "standardPositions"
            // list of DynamicObject rows.
            List<Map<String, Object>> data = (List<Map<String, Object>>)standardPositionByOrg.get("data");
            data.stream().forEach(map -> {
                List<DynamicObject> standardPositions =
                        (List<DynamicObject>)map.get("standardPositions");
                // Organizations without a standardPositions entry add nothing; all others add
                // every position id in list order, flattened into one list.
                if (standardPositions != null){
                    standardPositions.stream().forEach(standardPosition -> standardPositionIds.add(standardPosition.getLong("id")));
                }
            });
        }
        return standardPositionIds;
    }
    /** 
    * @param orgIds 行政组织Ids
    * @return List<Long> 机构下标准岗位ID集合
    */
    public static List<Long> getStandardPositionIdsByAdminOrgs(List<Long> orgIds){
        List<Long> standardPositionIds = new ArrayList<>(10);
        // One external call covers all orgIds. Ids from every organization are appended to a
        // single list, so the same position can appear more than once if several organizations
        // return it.
        Map<String, Object> standardPositionByOrg = PersonExternalService.queryStandardPositionByOrg(orgIds);
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code")) ){
            List<Map<String, Object>> data = (List<Map<String, Object>>)standardPositionByOrg.get("data");
            data.stream().forEach(map -> {
                List<DynamicObject> standardPositions =
                        (List<DynamicObject>)map.get("standardPositions");
                if (standardPositions != null){
                    standardPositions.stream().forEach(standardPosition -> standardPositionIds.add(standardPosition.getLong("id")));
                }
            });
        }
        return standardPositionIds;
    }

    /**
     * 根据人员查询人员主要任职经历
     *
     * @param employeeId 人员ID
     * @return 人员主要任职经历
     */
    public Map<String, Object> getPrimaryEmpposorgrel(Long employeeId) {
        // Two steps: the employee record supplies person_id, and the primary employment record is
        // then looked up by person, not by employee.
        Map<String, Object> employee = PersonExternalService.getEmployee(employeeId);
        Long personId = (Long) employee.get("person_id");
        if (personId != null) {
            return PersonExternalService.getPrimaryEmpposorgrel(personId);
        }
        // When the employee has no person_id, a new empty map is returned.
        return  Maps.newHashMap();
    }

    public DynamicObject queryEmployee(String number, Date workstartdate) {
        // Matches only rows whose businessstatus and iscurrentversion are both "1", whose number
        // equals the given one and whose startdate equals workstartdate exactly. Any time part of
        // the date therefore affects the match.
        QFilter qEmployee =
                new QFilter("businessstatus","=","1").
                        and("iscurrentversion","=","1").
                        and("empnumber", "=",number).
                        and("startdate","=",workstartdate);
        return EMPLOYEE.queryOne(qEmployee.toArray());
    }

    public DynamicObject queryLaborRelStatus(Long laborRelStatusId) {
        // Only the labrelstatuscls field is selected, so other fields of the returned row are not
        // loaded.
        return HBSS_LABORRELSTATUS.queryOne("labrelstatuscls",
                new QFilter("id", "=", laborRelStatusId));
    }
}
