/*
 * Wraps remote person, employment, job and org-strategy queries. Most calls go through
 * DispatchServiceHelper to "hrpi", "hbjm" or "hbpm" on "hrmp", and some go through
 * HRMServiceHelper to "hrpi" and "hrcs". Most methods forward their arguments and cast the answer.
 * Some unpack an envelope map with "success", "data" and "msg" keys, logging the message on
 * failure. getJobGradeAndLevelRange sends a one-element query and expands the returned range into
 * ids. isCadre reuses listEmployeeAttachs and tests the first record's end date. The only shared
 * state is the static logger.
 */
package kd.sihc.soecadm.business.application.external;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class PersonExternalService {

    private static final Log logger = LogFactory.getLog(PersonExternalService.class);

    /**
     * 根据人员ID获取人员信息
     */
    public static Map<String, Object> getEmployee(Long employeeId){

        // Sends a single employee id and returns the employee field map as the service gives it.
        Map<String, Object> empMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIEmployeeService", "getEmployee",
                new Object[]{employeeId});

        return empMap;
    }

    /**
     * 根据人员ID集合批量获取人员信息
     */
    public static List<Map<String, Object>> getEmployees(List<Long> employeeIds){
        // Batch form backed by "listEmployees": one remote call covers every id in the list.
        List<Map<String, Object>> empMap = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIEmployeeService", "listEmployees",
                new Object[]{employeeIds});
        return empMap;
    }

    /**
     * 通过人员ID查询任职
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long personId){
        // Sends only the person id; the overload below adds a post type and wraps the id in a
        // list.
        List<Map<String, Object>> empposorgrelsList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "listEmpposorgrels",
                new Object[]{personId});
        return empposorgrelsList;
    }

    /**
     * 通过员工ID查询任职
     */
    public static List<Map<String, Object>> getListEmpposorgrelsWithEmployeeId(Long employeeId){
        // listPersonEmpOrgRel takes the key type "employee" and a list of ids; a singleton list is
        // sent, so the data map is then read by this one id.
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIDepempService", "listPersonEmpOrgRel", new Object[] {
                        "employee", Collections.singletonList(employeeId)});
        // Only a non-null result whose success flag is true reaches the data branch.
        if(invokeResult != null && (Boolean)invokeResult.get("success")){
            Map<Long, List<Map<String, Object>>> data = (Map<Long, List<Map<String, Object>>>)invokeResult.get("data");
            // The data map is keyed by Long employee id; if it has no entry for this id, null is
            // returned, just as on failure.
            return data.get(employeeId);
        }else{
            // When the whole result is null the logged message is an empty string.
            String errorInfo = invokeResult!=null ? (String)invokeResult.get("msg") : "";
            logger.error("getListEmpposorgrelsWithEmployeeId failed errorInfo :{}", errorInfo);
            return null;
        }
    }

    /**
     * 通过员工ID批量查询任职
     */
    public static Map<Long, List<Map<String, Object>>> getListEmpposorgrelsWithEmployeeIds(List<Long> employeeIds){
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIDepempService", "listPersonEmpOrgRel", new Object[] {
                        "employee", employeeIds});
        // Returns the whole data map keyed by employee id instead of a single list.
        if(invokeResult != null && (Boolean)invokeResult.get("success")){
            Map<Long, List<Map<String, Object>>> data = (Map<Long, List<Map<String, Object>>>)invokeResult.get("data");
            return data;
        }else{
            String errorInfo = invokeResult!=null ? (String)invokeResult.get("msg") : "";
            logger.error("getListEmpposorgrelsWithEmployeeId failed errorInfo :{}", errorInfo);
            return null;
        }
    }

    /**
     * 通过人员ID查询任职
     * @param postType 任职类型
     */
    public static List<Map<String, Object>> getListEmpposorgrels(Long personId, String postType){
        // Sends postType first and then the person id as a singleton list, the two-argument form
        // of listEmpposorgrels.
        List<Map<String, Object>> empposorgrelsList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "listEmpposorgrels",
                new Object[]{postType, Collections.singletonList(personId)});
        return empposorgrelsList;
    }


    /**
     * 通过员工ID查询任职，按任职类型过滤
     * @param posTypeId 任职类型，为空或0时不过滤
     */
    public static List<Map<String, Object>> getListEmpposorgrelsWithEmployeeIdAndPostType(Long employeeId, Long posTypeId){
        Map<String, Object> invokeResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIDepempService", "listPersonEmpOrgRel", new Object[] {
                        "employee", Collections.singletonList(employeeId)});
        if(invokeResult != null && (Boolean)invokeResult.get("success")){
            Map<Long, List<Map<String, Object>>> data = (Map<Long, List<Map<String, Object>>>)invokeResult.get("data");
                List<Map<String, Object>> allEmpposorgrels = data.get(employeeId);
            // An empty or missing list for this employee returns null, not an empty list.
            if(CollectionUtils.isEmpty(allEmpposorgrels)){
                return null;
            }else{
                // A null or 0 posTypeId means no filtering. For example, 5L keeps only records
                // whose "postype_id" equals Long 5; a value stored as Integer 5 would not match,
                // because Long.equals also compares the type.
                if(posTypeId != null && posTypeId != 0L){
                    return allEmpposorgrels.stream().filter(empposorgrel ->  {
                        return posTypeId.equals(empposorgrel.get("postype_id"));
                    }).collect(Collectors.toList());
                }else{
                    return allEmpposorgrels;
                }
            }
        }else{
            String errorInfo = invokeResult!=null ? (String)invokeResult.get("msg") : "";
            logger.error("getListEmpposorgrelsWithEmployeeIdAndPostType failed errorInfo :{}", errorInfo);
            return null;
        }
    }

    /**
     * 根据实体名称获取人员数据
     */
    public static List<Map<String, Object>> getPersonlistInfo(String entityName, Long id, Long boId, Long relationId){

        // All four arguments are forwarded as given to IHRPIPersonSyncService.listInfo.
        List<Map<String, Object>> empMap = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonSyncService", "listInfo",
                new Object[]{entityName, id, boId, relationId});
        return empMap;
    }

    /**
     * 按组织批量查询标准岗位
     */
    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList){

        // Uses HRMServiceHelper.invokeBizService against the "hbpm" app, with the whole org id
        // list in one call.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp",
                "hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg",
                new Object[]{orgIdList});

        return result;
    }

    /**
     * 通过职位体系ID和职位族ID获取职位族体系对象
     */
    public static DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds){
        // Both id lists are forwarded as they are, and the answer is cast to a DynamicObject
        // array.
        DynamicObject[] jofamilyObjects = (DynamicObject[]) DispatchServiceHelper.invokeBizService("hrmp", "hbjm",
                "IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds",
                new Object[] { jobScmIds, jobFamilyIds });
        return jofamilyObjects;
    }

    /**
     * @Description 通过任职岗位获取岗位职级职等
     * @Param positionId 职位
     **/
    public static Map getJobLevelGradeRangeInfo(Long positionId){
        // Wraps the single position id in an immutable one-element list; the answer is returned as
        // a raw Map.
        Map positonLevelMap = (Map) DispatchServiceHelper.invokeBizService("hrmp", "hbjm",
                "IHBJMJobLevelGradeService", "getJobLevelGradeRangeInfo",
                new Object[] { ImmutableList.of(positionId) });
        return positonLevelMap;
    }

    /**
     * 通过职等或职级id查询出范围内的id
     * @param queryType 1 职等，其他 职级
     */
    public static List<Long> getJobGradeAndLevelRange(Long lowId, Long highId, String queryType){
        Map<String,Long> map = new HashMap(2);
        List<Long> rangeIdList = new ArrayList<>(8);
        // "1".equals also copes with a null queryType. Grade uses the lowjobgrade/highjobgrade
        // keys; any other value, null included, uses lowjoblevel/highjoblevel.
        if ("1".equals(queryType)) {
            map.put("lowjobgrade",lowId);
            map.put("highjobgrade",highId);
        } else {
            map.put("lowjoblevel",lowId);
            map.put("highjoblevel",highId);
        }

        // The one query map is wrapped in a one-element list, which is why the answer's data list
        // is read at index 0.
        Map<String,Object> result = (Map<String,Object>)DispatchServiceHelper.invokeBizService("hrmp", "hbjm",
                "IHBJMJobLevelGradeService", "getJobGradeAndLevelRange",
                new Object[] {ImmutableList.of(map)});
        List<Map<String,Object>> data = (List<Map<String,Object>>)result.get("data");
        Map<String,Object> jobLevelMap = data.get(0);
        // 获取并展开范围
        if(ObjectUtils.isNotEmpty(jobLevelMap)) {
            Map<String,Object> rangMap = null;
            // Reads the range under the key that matches the type sent: jobGradeRang for "1",
            // jobLevelRang otherwise.
            if ("1".equals(queryType)) {
                rangMap = (Map<String,Object>)jobLevelMap.get("jobGradeRang");
            } else {
                rangMap = (Map<String,Object>)jobLevelMap.get("jobLevelRang");
            }
            // A missing range map or a missing "ranges" key also yields the empty list.
            if(rangMap==null || !rangMap.containsKey("ranges")){
                return rangeIdList;
            }
            List<DynamicObject> ranges = (List)rangMap.get("ranges");
            if(ObjectUtils.isNotEmpty(ranges)) {
                // Each range entry is a DynamicObject whose "id" becomes one element, in the order
                // returned; ranges with ids 3, 4, 5 give [3, 4, 5].
                rangeIdList = ranges.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            }
        }
        return rangeIdList;
    }

    /**
     * 通过人员id查询主任职
     * @return Map<String, Object>主任职信息
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long employeeId){
        // Forwards the single id and returns the primary employment map as the service gives it.
        Map<String, Object> empposorgrelMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel",
                new Object[]{employeeId});
        return empposorgrelMap;
    }

    /**
     * 通过人员id查询任职关系分组
     * @param employeeId 人员id
     * @param businessStatus 业务状态
     */
    public static List<Map<String, Object>> listEmpOrgRelGroup(Long employeeId, String businessStatus){
        // The expected size 3 matches the three entries put below: sign, signList and
        // businessStatus.
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(3);
        param.put("sign", "employee");
        param.put("signList", Collections.singletonList(employeeId));
        param.put("businessStatus", businessStatus);
        Map<String, Object> reslut = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIDepempService", "listEmpOrgRelGroup", new Object[]{param});
        // Logs the full remote answer at info level on every call.
        logger.info("listEmpOrgRelGroup employeeId: {} info : {}", employeeId, reslut);
        if ((Boolean)reslut.get("success")){
            Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) reslut.get("data");
            // Here the data map is keyed by the id as a String, so 1001L is looked up as "1001".
            return data.get(String.valueOf(employeeId));
        }
        // Failure returns an empty list rather than null, unlike the listPersonEmpOrgRel wrappers
        // above.
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * 人员简档批量删除
     */
    public static Map<String, Object> personGenericDeleteBatch(Map<String, Object> personBatchData){
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIPersonGenericService", "deleteBatch",
                new Object[] { personBatchData });
        return result;
    }

    /**
     * 根据人员id集合获取人员岗位关系
     */
    public static List<Map<String, Object>> getEmpJobRelObj(List<Long> employeeIds){
        // Asks only for id, business status, job id and position id of the "hrpi_empjobrel"
        // records of every listed employee, in one call.
        List<Map<String, Object>> empJobrels = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                new Object[]{employeeIds, "id,businessstatus,job.id,position.id", "hrpi_empjobrel"});
        return empJobrels;
    }

    /**
     * 根据人员id和实体名称获取人员附属信息
     */
    public static List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entityName){
        // Generic attachment query by entity name; isCadre uses it with "hrpi_empcadre".
        List<Map<String, Object>> empEntities = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listEmployeeAttachs",
                new Object[]{employeeId, entityName});
        return empEntities;
    }

    /**
     * 根据组织及业务类型获取HR业务单元
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId){
        // Each org id maps to its set of business-type ids, and the lookup is made for the given
        // business object.
        List<Map<String, Long>> authorizedOrgs = (List<Map<String, Long>>)HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType,businessObjectId});
        return authorizedOrgs;
    }

    /**
     * 是否干部
     */
    public static boolean isCadre(Long personId){
        // An empty or null attachment list returns false; otherwise only the first record's end
        // date is examined.
        List<Map<String, Object>> empCadreList = listEmployeeAttachs(personId, "hrpi_empcadre");
        if(CollectionUtils.isNotEmpty(empCadreList)){
            Date endDate = (Date) empCadreList.get(0).get("enddate");
            // Strictly after now: an end date equal to the current instant or earlier gives false.
            return endDate.after(new Date());
        }else{
            return false;
        }
    }
}
