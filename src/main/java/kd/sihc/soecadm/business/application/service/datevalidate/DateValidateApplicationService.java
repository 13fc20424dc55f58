/*
 * Derives boundary dates for date validation from an employee's position and organisation
 * relations, read as maps or DynamicObjects through PersonDomainService, PersonExternalService and
 * AppRemHRPIService. Each public method fetches relations, may filter them by business status,
 * company, admin org and post, and reduces them to a minimum or maximum startdate or enddate. Post
 * filtering goes through POST_MAP, which turns a type code into a column key, and
 * getDynamicObjectId, which turns that column into a comparable Long. The only shared state is
 * that map and the injected PersonDomainService, and no call order is required between methods.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class DateValidateApplicationService {

    private static final Log logger = LogFactory.getLog(DateValidateApplicationService.class);

    /**
     * Maps the postPair type code to the id column of a relation map: 0 is stdposition_id, 1 is
     * position_id and 2 is job_id. The instance initializer below fills it.
     */
    private static final Map<String, String> POST_MAP = Maps.newHashMapWithExpectedSize(16);

    {
        POST_MAP.put("0", "stdposition_id");
        POST_MAP.put("1", "position_id");
        POST_MAP.put("2", "job_id");
    }

    PersonDomainService personDomainService = ServiceFactory.getService(PersonDomainService.class);

    /**
     * 获取主任职信息开始时间
     *
     * @param employeeId 人员id
     * @return 返回主任职信息开始时间
     */
    public Date getPrimaryEmpposorgrelDate(Long employeeId) {
        Map<String, Object> employee = personDomainService.getPrimaryEmpposorgrel(employeeId);
        // An empty map, or one without startdate, logs a warning and yields null. The map itself
        // must be non-null, since isEmpty is called on it directly.
        if (!employee.isEmpty() && employee.containsKey("startdate")) {
            return (Date) employee.get("startdate");
        }
        logger.warn("getPrimaryEmpposorgrelDate is empty employeeId{}", employeeId);
        return null;
    }

    /**
     * 获取全部任职记录开始时间 最小值
     *
     * @param employeeId 人员id
     * @return 全部任职记录开始时间 最小值
     */
    public Date getAllListEmpPosOrgRelStartDate(Long employeeId) {
        //已停用
        List<Map<String, Object>> expireEmpPosOrgRelList = PersonExternalService.listEmpOrgRelGroup(employeeId
            , "1");
        //有效
        List<Map<String, Object>> effectEmpPosOrgRelList = PersonExternalService.listEmpOrgRelGroup(employeeId
            , "2");
        // Status 1 (stopped) and status 2 (effective) relations are merged so the earliest start
        // across both is found. A null or empty stopped list is replaced by a new list so that
        // addAll has a target.
        if (CollectionUtils.isEmpty(expireEmpPosOrgRelList)) {
            expireEmpPosOrgRelList = Lists.newArrayListWithCapacity(0);
        }
        if (CollectionUtils.isNotEmpty(effectEmpPosOrgRelList)) {
            expireEmpPosOrgRelList.addAll(effectEmpPosOrgRelList);
        }
        // Picks the relation with the smallest startdate and returns that date. A stopped start S1
        // and an earlier effective start S0 give S0; if neither list has entries the result is
        // null.
        return (Date) expireEmpPosOrgRelList.stream()
            .min(Comparator.comparing(map -> (Date) map.get("startdate")))
            .map(map -> map.get("startdate")).orElse(null);
    }

    /**
     * 获取兼职列表员工任职信息的最大结束日期
     *
     * @param employeeId     员工id
     * @param companyId      公司id
     * @param adminOrgId     行政组织id
     * @param postPair       类型 0:标准岗位 1:岗位 2:职务-值
     * @param businessStatus 业务状态 1:已停用 2:有效 3:待生效 4:核定中 5:无效 6:停用中 98:未知 99:历史副本 100:无变动
     * @return 最大结束日期
     */
    public Pair<Boolean, Date> getAllSameListEmpposorgrels(Long employeeId, Long companyId, Long adminOrgId, Pair<String, Long> postPair, String businessStatus) {
        List<Map<String, Object>> listEmpposorgrels = PersonExternalService.listEmpOrgRelGroup(employeeId, businessStatus);
        // Only relations fetched for the given businessStatus are scanned, and this predicate
        // re-checks each row's businessstatus string against it.
        Predicate<Map<String, Object>> businessStatusPre = empposorgrel -> ((String) empposorgrel.get("businessstatus")).equals(businessStatus);
        // Company, admin org and post ids are read through getDynamicObjectId, so a missing or
        // unrecognised value compares as 0 and does not match a non-zero id.
        Predicate<Map<String, Object>> companyPre = empposorgrel -> getDynamicObjectId(empposorgrel, "company_id").equals(companyId);
        Predicate<Map<String, Object>> adminorgPre = empposorgrel -> getDynamicObjectId(empposorgrel, "adminorg_id").equals(adminOrgId);
        // The post column depends on the left code of postPair; ("1", 100) compares position_id
        // with 100.
        Predicate<Map<String, Object>> postPre = empposorgrel -> getDynamicObjectId(empposorgrel, POST_MAP.get(postPair.getLeft())).equals(postPair.getRight());
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            return Pair.of(false, null);
        }
        for (Map<String, Object> empposorgrel : listEmpposorgrels) {
            // The loop only detects whether some relation matches all four predicates. On the
            // first match the whole list is filtered again, and the largest enddate among the
            // matches is returned with true.
            boolean test = businessStatusPre.and(companyPre).and(adminorgPre).and(postPre).test(empposorgrel);
            if (test) {
                Optional<Map<String, Object>> enddate = listEmpposorgrels.stream()
                    .filter(businessStatusPre.and(companyPre).and(adminorgPre).and(postPre))
                    .max(Comparator.comparing(m -> (Date) m.get("enddate")));
                if (enddate.isPresent()) {
                    return Pair.of(true, (Date) enddate.get().get("enddate"));
                }
            }
        }
        // When no relation matches, the result is (false, null), the same as for an empty list.
        return Pair.of(false, null);

    }

    /**
     * 获取员工除开主任职任职信息之外的最新生效任职开始时间
     *
     * @param employeeId 员工id
     * @return 员工最新开始日期
     */
    public Date getAllPositionAndJobLatestDate(Long employeeId) {
        // Calls the static PersonDomainService.getListEmpposorgrels, not the injected instance,
        // and returns the latest startdate among the relations, or null for an empty list.
        List<Map<String, Object>> listEmpposorgrels = PersonDomainService.getListEmpposorgrels(employeeId);
        Optional<Map<String, Object>> latestMapOptional = listEmpposorgrels.stream()
            .max(Comparator.comparing(m -> (Date) m.get("startdate")));
        if (latestMapOptional.isPresent()) {
            Map<String, Object> latestMap = latestMapOptional.get();
            return (Date) latestMap.get("startdate");
        }
        return null;
    }

    /**
     * Normalises an id column to a Long. A DynamicObject gives its id field, a Long is returned as
     * is, and an absent key, a null value or any other type gives 0L. A company_id holding a
     * DynamicObject with id 7 gives 7.
     */
    private Long getDynamicObjectId(Map<String, Object> empposorgrel, String param) {
        if (empposorgrel.containsKey(param) && !Objects.isNull(empposorgrel.get(param))) {
            Object paramObj = empposorgrel.get(param);
            if (paramObj instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) empposorgrel.get(param);
                return obj.getLong("id");
            }
            if (paramObj instanceof Long) {
                return (Long) paramObj;
            }
        }
        return 0L;
    }

    /**
     * 是否存在标准岗位或者岗位或者职务值为?，且生效职务信息开始时间早于其他兼任信息
     *
     * @param employeeId 员工id
     * @param postPair   类型 0:标准岗位 1:岗位 2:职务-值
     * @return 返回最早时间 或为空
     */
    public Date getAllPositionOrJObStartDate(Long employeeId, Pair<String, Long> postPair) {
        List<Map<String, Object>> listEmpposorgrels = PersonDomainService.getListEmpposorgrels(employeeId);
        // Takes the first relation whose post column matches, in the order the list was returned,
        // which is not necessarily the earliest start.
        Optional<Map<String, Object>> postId = listEmpposorgrels.stream()
            .filter(o -> getDynamicObjectId(o, POST_MAP.get(postPair.getLeft())).equals(postPair.getRight()))
            .findFirst();
        if (postId.isPresent()) {
            logger.info("exist stdPosition, position or job, id is {}", postPair.getRight());
            return (Date) postId.get().get("startdate");
        }
        logger.info("not exist exist stdPosition, position or job");
        return null;
    }

    /**
     * 根据兼职任职关系id获取开始时间
     *
     * @param appRemEmpPosOrgRelId 兼职任职关系id
     * @return 开始时间
     */
    public Date getAppRemPosRelStartDate(Long appRemEmpPosOrgRelId) {
        DynamicObject appRemRel = AppRemHRPIService.selectAppRemRel(appRemEmpPosOrgRelId);
        // Reads appointdate with no null check on the selected relation, so the relation for this
        // id must exist.
        return appRemRel.getDate("appointdate");
    }

}
