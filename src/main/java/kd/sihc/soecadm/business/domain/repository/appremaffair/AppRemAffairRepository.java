/*
 * Builds and fills personnel-affair records of the soecadm_appremaffairs entity for an employee,
 * and runs read-only checks against existing records. The create methods read the employee id from
 * the collection record and fetch that employee's post relations through PersonExternalService.
 * Each chosen relation becomes a new record whose r-prefixed fields, and in two methods also
 * a-prefixed fields, copy the relation. Each record is linked to its file by a batch lookup on the
 * relation's depemp id, then inserted. The two handle methods only copy values onto records the
 * caller passes in and save nothing, so the caller must persist them. allFullTimeExemptCollFinish
 * and isExistHangAffairsBillAndReturnToDeal only query, and isMateAffairsJobOrPosition is the
 * match test that createAppRemAffairsHandle uses to drop relations.
 */
package kd.sihc.soecadm.business.domain.repository.appremaffair;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * All members are static and no state is shared besides the logger, so the methods can be called
 * in any order. createAppRemAffairsHandle compares relations against whatever a-prefixed fields
 * the remAffair it receives already holds, and remAffairHandle is one method here that sets those
 * fields.
 */
public class AppRemAffairRepository {

    public static final Log LOG = LogFactory.getLog(AppRemAffairRepository.class);

    /**
     * Copies remAffair's a-prefixed post fields into appAffair's r-prefixed fields, so the a-side
     * post on remAffair becomes the r-side post of appAffair. Post type is forced to full-time and
     * main post to "1" instead of being read from remAffair. Both effect dates come from
     * appointInfo, and the a-side batch number comes from the collection record. Only appAffair is
     * changed, and nothing is saved.
     */
    public static void appAffairHandle(DynamicObject appRemCollDO, PositionInfo appointInfo, DynamicObject remAffair, DynamicObject appAffair, Integer executeNum) {
        appAffair.set("executenum", executeNum);
        appAffair.set("rcompany", remAffair.get("acompany"));
        appAffair.set("rdepartment", remAffair.get("adepartment"));
        appAffair.set("rpostpattern", remAffair.get("apostpattern"));
        appAffair.set("rjob", remAffair.get("ajob"));
        appAffair.set("rposition", remAffair.get("aposition"));
        appAffair.set("rstposition", remAffair.get("astposition"));
        appAffair.set("rpostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        appAffair.set("isrmainpost", "1");
        appAffair.set("rjoblevel", remAffair.get("ajoblevel"));
        appAffair.set("rjobgrade", remAffair.get("ajobgrade"));
        // The r-side link id is remAffair's appointid, not the collection's appremid that the
        // create methods write.
        appAffair.set("rppointid", remAffair.get("appointid"));
        appAffair.set("reffectdate", appointInfo.getEffectDate());
        appAffair.set("rdispbatchnum", remAffair.get("adispbatchnum"));
        appAffair.set("rappointtype", remAffair.get("aappointtype"));
        //a表
        appAffair.set("aeffectdate", appointInfo.getEffectDate());
        appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
    }

    /**
     * Creates one part-time record for each full-time post relation of the employee that passes
     * the skip rules below, saves them in one insert, and returns them. Returns null when the
     * collection record has no employee id or the employee has no full-time relation. Returns an
     * empty list, after inserting an empty array, when every relation is skipped. isExcludeRemBill
     * is a parameter copy, so switching it off below does not reach the caller.
     */
    public static List<DynamicObject> createAppRemAffairsHandle(DynamicObject appRemCollDO, DynamicObject appAffair, boolean isExcludeRemBill, Long appRemBillId, DynamicObject remAffair) {
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            List<Long> existDepempIds = new ArrayList<>(10);
            // The registration is loaded only for a non-null, non-zero bill id; with null or 0 the
            // exclusion flag stays exactly as passed in.
            if (!ObjectUtils.isEmpty(appRemBillId) && appRemBillId != 0) {
                DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemBillId);
                //再聘登记表已终止或已失效时，不再排除免职分录中的任职
                if (AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemRegInfo.getString("appremstatus")) || AppRemValidStatusEnum.VALID_STOP.getKey().equals(appRemRegInfo.getString("validstatus"))) {
                    LOG.info("createAppRemAffairsHandle this bill has stoped, appRemRegId:{}, appremstatus:{}, validstatus:{}", appRemBillId,
                            appRemRegInfo.getString("appremstatus"), appRemRegInfo.getString("validstatus"));
                    isExcludeRemBill = false;
                }
            }
            // The registration is fetched again because the earlier variable is scoped to the
            // block above. Only entries with isremjob "1" and a full-time rpostype contribute
            // their rdepemp id. For example, entries {rdepemp 11, isremjob 1, full-time}, {12, 0,
            // full-time} and {13, 1, part-time} give [11].
            if (isExcludeRemBill) {
                DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(appRemBillId);
                DynamicObjectCollection remRegInfo = appRemRegInfo.getDynamicObjectCollection("rentryentity");
                existDepempIds = remRegInfo.stream().filter(remInfo -> "1".equals(remInfo.getString("isremjob"))
                        && AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(remInfo.getDynamicObject("rpostype").get("id")))
                        .map(dynamicObject -> dynamicObject.getDynamicObject("rdepemp").getLong("id"))
                        .collect(Collectors.toList());
            }
            List<DynamicObject> appRemAffairDOs = new ArrayList<>(10);
            List<Long> depEmpIds = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                //已在免职分录中，或与免职事务的单位、部门、岗位一致的任职，不再生成兼职待聘
                if (isExcludeRemBill && (existDepempIds.contains((Long) listEmpposorgrel.get("depemp_id")) || isMateAffairsJobOrPosition(listEmpposorgrel, remAffair))) {
                    LOG.info("createAppRemAffairsHandle listEmpposorgrel depemp_id {}", listEmpposorgrel.get("depemp_id"));
                    continue;
                }
                // 存在免职事务时跳过主任职
                if (!ObjectUtils.isEmpty(remAffair) && "1".equals(listEmpposorgrel.get("isprimary"))) {
                    continue;
                }

                LOG.info("createAppRemAffairsHandle isExcludeRemBill {} depemp_id {}", isExcludeRemBill, listEmpposorgrel.get("depemp_id"));

                // Each relation gets a fresh empty object and two lookups of its own. The file
                // found by depemp id supplies org, and the appoint/remove relation found by the
                // relation's own id supplies the cadre category.
                DynamicObject appRemAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
                DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) listEmpposorgrel.get("depemp_id")));
                DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn((Long) listEmpposorgrel.get("id"));
                if (!ArrayUtils.isEmpty(ermanFile)) {
                    appRemAffairDO.set("org", ermanFile[0].getLong("org.id"));
                }
                // The record starts as confirmed, waiting to take effect and not yet synced.
                // executenum 3 and the part-time file type set it apart from the records built by
                // createPrimaryAppRemAffairs and createRemAffairs, which use executenum 2.
                appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
                appRemAffairDO.set("billno", appAffair.get("billno"));
                appRemAffairDO.set("appremregid", appRemCollDO.get("appremregid"));
                appRemAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());
                appRemAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
                appRemAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());
                appRemAffairDO.set("source", AppRemAffairsSourceEnum.APPOINT_FULLTIME_PARTTIME.getNumber());
                appRemAffairDO.set("executenum", 3);
                appRemAffairDO.set("hrperson", appAffair.get("hrperson"));
                appRemAffairDO.set("employee", appAffair.get("employee"));
                appRemAffairDO.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);
                // Both sides copy the same relation. The r side keeps the relation's own post type
                // and primary flag. The a side keeps company, department, post pattern, job,
                // position and standard position, but switches the post type to part-time and
                // isamainpost to "0".
                appRemAffairDO.set("rcompany", listEmpposorgrel.get("company_id"));
                appRemAffairDO.set("rdepartment", listEmpposorgrel.get("adminorg_id"));
                appRemAffairDO.set("rpostpattern", listEmpposorgrel.get("apositiontype"));
                appRemAffairDO.set("rjob", listEmpposorgrel.get("job_id"));
                appRemAffairDO.set("rposition", listEmpposorgrel.get("position_id"));
                appRemAffairDO.set("rstposition", listEmpposorgrel.get("stdposition_id"));
                appRemAffairDO.set("rpostype", listEmpposorgrel.get("postype_id"));
                appRemAffairDO.set("isrmainpost", listEmpposorgrel.get("isprimary"));
                appRemAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
                appRemAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
                // Reason group and appointment type are crossed over: the r side takes appAffair's
                // a-side values, and the a side below takes appAffair's r-side values.
                appRemAffairDO.set("rapptreasongroup", appAffair.get("aapptreasongroup"));
                appRemAffairDO.set("rappointtype", appAffair.get("aappointtype"));
                //a表
                appRemAffairDO.set("acompany", listEmpposorgrel.get("company_id"));
                appRemAffairDO.set("adepartment", listEmpposorgrel.get("adminorg_id"));
                appRemAffairDO.set("apostpattern", listEmpposorgrel.get("apositiontype"));
                appRemAffairDO.set("ajob", listEmpposorgrel.get("job_id"));
                appRemAffairDO.set("aposition", listEmpposorgrel.get("position_id"));
                appRemAffairDO.set("astposition", listEmpposorgrel.get("stdposition_id"));
                appRemAffairDO.set("apostype", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
                appRemAffairDO.set("isamainpost", "0");
                appRemAffairDO.set("aeffectdate", appRemCollDO.getDate("effectdate"));
                appRemAffairDO.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
                appRemAffairDO.set("aapptreasongroup", appAffair.get("rapptreasongroup"));
                appRemAffairDO.set("aappointtype", appAffair.get("rappointtype"));
                appRemAffairDO.set("depemp", listEmpposorgrel.get("depemp_id"));
                if (!ObjectUtils.isEmpty(appointRemoveRelDyn)) {
                    appRemAffairDO.set("appcadrecategory", appointRemoveRelDyn.get("cadrecat.id"));
                }
                appRemAffairDOs.add(appRemAffairDO);
                depEmpIds.add((Long) listEmpposorgrel.get("depemp_id"));
                // appointid is set after the object is added to the list. It still reaches the
                // list entry and the insert, because the list holds the same reference.
                appRemAffairDO.set("appointid", appRemCollDO.get("appremid"));
            }
            //查询任免状况信息表
            DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
            //组装任免状况主键id
            for (DynamicObject appRemAffair : appRemAffairDOs) {
                // Matching is a nested scan of records against files. Files without a depemp are
                // ignored, and if two files share a depemp id the later one overwrites the earlier
                // values. cmpempout is set to null when the matched file has no cmpemp.
                for (DynamicObject dynObj : ermFileByDep) {
                    if (dynObj.getDynamicObject("depemp") != null) {
                        if (dynObj.getLong("depemp.id") == appRemAffair.getLong("depemp")) {
                            appRemAffair.set("ermanfileid", dynObj.getLong("id"));
                            appRemAffair.set("cmpempout", dynObj.getDynamicObject("cmpemp") != null ? dynObj.getLong("cmpemp.id") : null);
                        }
                    }
                }
            }
            LOG.info("createAppRemAffairsHandle appRemAffairDOs.size() {}", appRemAffairDOs.size());
            // 插入
            CommonRepository.insert(appRemAffairDOs.toArray(new DynamicObject[0]), "soecadm_appremaffairs");

            // The returned objects are the same instances that were passed to the insert.
            return appRemAffairDOs;
        }
        // Reached only when the collection record has no employee id; nothing is queried or saved.
        return null;
    }

    /**
     * Fills remAffair's a-prefixed post fields from tempPositionInfo, fixing post type to
     * full-time and main post to "1", and takes the effect date from the collection record. The
     * a-side batch number and appointment type are copied from remAffair's own r side, so those r
     * fields must already be set. Nothing is saved.
     */
    public static void remAffairHandle(DynamicObject appRemCollDO, PositionInfo tempPositionInfo, DynamicObject remAffair) {
        remAffair.set("acompany", tempPositionInfo.getCompany());
        remAffair.set("adepartment", tempPositionInfo.getAdminOrg());
        remAffair.set("apostpattern", tempPositionInfo.getPostPattern());
        remAffair.set("ajob", tempPositionInfo.getJob());
        remAffair.set("aposition", tempPositionInfo.getPosition());
        remAffair.set("astposition", tempPositionInfo.getStdPosition());
        remAffair.set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        remAffair.set("isamainpost", "1");
        remAffair.set("ajoblevel", tempPositionInfo.getJobLevel());
        remAffair.set("ajobgrade", tempPositionInfo.getJobGrade());
        remAffair.set("aeffectdate",appRemCollDO.get("effectdate"));
        remAffair.set("adispbatchnum", remAffair.get("rdispbatchnum"));
        remAffair.set("aappointtype", remAffair.get("rappointtype"));
    }

    /**
     * Returns true when, after removing the relations covered by counted collection records, the
     * employee has no full-time relation left, or has exactly one that is the anewdepempid of a
     * hang-flagged affair tied to one of appRemDys. Each element of appRemDys needs an id and a
     * depemp.id. Example: full-time depemps [11, 12, 13] and counted collections for the appRems
     * on 11 and 12 leave [13], and the result is true only if 13 is among the hang affairs'
     * anewdepempid values.
     */
    public static boolean allFullTimeExemptCollFinish(Long employeeId, DynamicObject[] appRemDys) {
        List<Object> appRemIdList = Arrays.stream(appRemDys).map(dynamicObject1 -> dynamicObject1.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        // Only collection records with status "1" are counted.
        qFilter.and("status", "=", "1");
        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("appremid", new QFilter[]{qFilter});
        LOG.info("AppRemAffairRepository.appRemCollDys->{}", appRemCollDys);
        // Hang affairs are those whose rppointid is one of the given ids and whose isapphang is
        // "1"; only their anewdepempid is read.
        DynamicObject[] appRemaffairsDys = HRBaseServiceHelper.create("soecadm_appremaffairs").query("anewdepempid", new QFilter[]{new QFilter("rppointid", "in", appRemIdList).and("isapphang", "=", "1")});
        LOG.info("AppRemAffairRepository.appRemaffairsDys->{}", appRemaffairsDys);
        List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        // With no full-time relation the answer is false, before the collection result is looked
        // at.
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
            return false;
        }
        LOG.info("AppRemAffairRepository.listEmpposorgrels.size->{}", listEmpposorgrels.size());
        LOG.info("AppRemAffairRepository.listEmpposorgrels->{}", listEmpposorgrels);
        //全部全职任职id
        List<Long> allEmpposorgrels = new ArrayList<>(listEmpposorgrels.size());
        for (Map<String, Object> map : listEmpposorgrels) {
            allEmpposorgrels.add((Long) map.get("depemp_id"));
        }
        LOG.info("AppRemAffairRepository.allEmpposorgrels->{}", allEmpposorgrels);
        // No counted collection record also gives false, however the relations would otherwise
        // compare.
        if (ObjectUtils.isEmpty(appRemCollDys)) {
            return false;
        } else {
            LOG.info("AppRemAffairRepository.appRemCollDys.size->{}", appRemCollDys.length);
            List<Long> appRemEmpposorgrels = new ArrayList<>(listEmpposorgrels.size());
            for (DynamicObject dynamicObject : appRemCollDys) {
                Long appremid = dynamicObject.getLong("appremid");
                // Each collection record is mapped back by id to its appRem to get that appRem's
                // depemp.id. get() throws NoSuchElementException if no element has that id, and
                // the query above is filtered to exactly these ids.
                DynamicObject appRemDy = Arrays.stream(appRemDys).filter(dynamicObject1 -> appremid.equals(dynamicObject1.getLong("id"))).findAny().get();
                appRemEmpposorgrels.add(appRemDy.getLong("depemp.id"));
            }
            LOG.info("AppRemAffairRepository.appRemEmpposorgrels->{}", appRemEmpposorgrels);
            List<Long> apphangRelList = new ArrayList<>(16);
            if (ObjectUtils.isNotEmpty(appRemaffairsDys)) {
                apphangRelList = Arrays.stream(appRemaffairsDys).map(dynamicObject1 -> dynamicObject1.getLong("anewdepempid")).collect(Collectors.toList());
            }
            LOG.info("AppRemAffairRepository.apphangRel->{}", apphangRelList);
            // Removing through the iterator lets the list shrink while it is walked; every copy of
            // a covered id is removed, not only the first.
            Iterator<Long> iterator = allEmpposorgrels.iterator();
            while (iterator.hasNext()) {
                Long next = iterator.next();
                if (appRemEmpposorgrels.contains(next)) {
                    iterator.remove();
                }
            }
            LOG.info("AppRemAffairRepository.allEmpposorgrels.after->{}", allEmpposorgrels);
            //剩余的全职任职最多一条，且须为离岗待聘的任职
            if (allEmpposorgrels.size() > 1) {
                return false;
            } else if (allEmpposorgrels.size() == 1) {
                Long remainEmpposorgrel = allEmpposorgrels.get(0);
                if (apphangRelList.contains(remainEmpposorgrel)) {
                    return true;
                }
                return false;
            } else {
                // An empty remainder means every full-time relation was covered by a counted
                // collection record.
                return true;
            }
        }
    }

    // 查询当前人员主任职对应的离岗待聘事务单
    public static DynamicObject isExistHangAffairsBillAndReturnToDeal(Long employeeId) {
        // All four filters apply together: the employee, source REMOVE or CONFIRMTRA, action
        // ACTION_APPREM and isapphang "1". The first bill whose anewdepempid equals the primary
        // relation's depemp_id is returned. The result is null when there is no bill, no primary
        // relation, or no matching id. The equals call needs a non-null depemp_id and the same
        // boxed type on both sides.
        QFilter personFilter = new QFilter("employee.id", "=", employeeId);
        QFilter sourceFilter = new QFilter("source", "in", Lists.newArrayList(AppRemAffairsSourceEnum.REMOVE.getNumber()
                , AppRemAffairsSourceEnum.CONFIRMTRA.getNumber()));
        QFilter affactionFilter = new QFilter("affaction.id", "=", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        QFilter hangFilter = new QFilter("isapphang", "=", "1");
        DynamicObject[] queryBills = ServiceFactory.getService(AppRemAffairsService.class).queryBills(new QFilter[]{personFilter, sourceFilter, affactionFilter, hangFilter});
        if (ArrayUtils.isEmpty(queryBills)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal queryBills is null");
            return null;
        }
        // The primary relation is fetched only after bills are found, so no person lookup runs
        // when there are none.
        Map<String, Object> primaryEmpposorgrel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
        if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal primaryEmpposorgrel is null");
            return null;
        }
        for (DynamicObject affairsBill : queryBills) {
            if (primaryEmpposorgrel.get("depemp_id").equals(affairsBill.get("anewdepempid"))) {
                LOG.info("isExistHangRemoveBillAndReturnToDeal return affairsBill id:{}", affairsBill.getPkValue());
                return affairsBill;
            }
        }
        LOG.info("isExistHangRemoveBillAndReturnToDeal return is null");
        return null;
    }

    /**
     * True only when the bill's a-side company, department and, depending on apostpattern,
     * position ("1") or job ("2") equal the relation's company_id, adminorg_id and position_id or
     * job_id. A null bill, a null a-side id or any other pattern value gives false. Long.equals
     * matches only Long values in the map. Example: company 5, department 7, pattern "2", job 9
     * against {company_id 5L, adminorg_id 7L, job_id 9L} gives true, and against job_id 8L gives
     * false.
     */
    public static boolean isMateAffairsJobOrPosition(Map<String, Object> empposorgrel, DynamicObject affairsBill) {
        if (Objects.isNull(affairsBill)) {
            LOG.info("isMateAffairsJobOrPosition affairsBill is null");
            return false;
        }
        //管理单位一致
        boolean companyEquals = !Objects.isNull(affairsBill.get("acompany.id")) && Long.valueOf(affairsBill.getLong("acompany.id")).equals(empposorgrel.get("company_id"));
        //所属部门一致
        boolean departmentEquals = !Objects.isNull(affairsBill.get("adepartment.id")) && Long.valueOf(affairsBill.getLong("adepartment.id")).equals(empposorgrel.get("adminorg_id"));

        // Stays false when apostpattern is neither "1" nor "2", which makes the whole result false
        // even if company and department match.
        boolean jobOrPostionEquals = false;
        if ("1".equals(affairsBill.getString("apostpattern"))) {
            //岗位一致
            jobOrPostionEquals = !Objects.isNull(affairsBill.get("aposition.id")) && Long.valueOf(affairsBill.getLong("aposition.id")).equals(empposorgrel.get("position_id"));
        } else if ("2".equals(affairsBill.getString("apostpattern"))) {
            //职位一致
            jobOrPostionEquals = !Objects.isNull(affairsBill.get("ajob.id")) && Long.valueOf(affairsBill.getLong("ajob.id")).equals(empposorgrel.get("job_id"));
        }
        return companyEquals && departmentEquals && jobOrPostionEquals;
    }

    /**
     * Builds, inserts and returns one record for the employee's primary full-time relation, the
     * first one with isprimary "1". Returns null when there is no employee id, no full-time
     * relation or no primary relation. Both sides copy the primary relation, and the a side keeps
     * full-time but gets isamainpost "0". Reason group and appointment type are crossed over as in
     * createAppRemAffairsHandle.
     */
    public static DynamicObject createPrimaryAppRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair) {
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            //原主任职
            Map<String, Object> primaryEmpposorgrel = listEmpposorgrels.stream().filter(stringObjectMap -> "1".equals(stringObjectMap.get("isprimary"))).findFirst().orElseGet(() -> new HashMap<>(1));
            if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
                LOG.info("createAppRemAffairsHandle primaryEmpposorgrel is empty");
                return null;
            }
            List<Long> depEmpIds = new ArrayList<>(10);
            DynamicObject appRemAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
            DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) primaryEmpposorgrel.get("depemp_id")));
            DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn((Long) primaryEmpposorgrel.get("id"));
            if (!ArrayUtils.isEmpty(ermanFile)) {
                appRemAffairDO.set("org", ermanFile[0].getLong("org.id"));
            }
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            appRemAffairDO.set("billno", appAffair.get("billno"));
            appRemAffairDO.set("appremregid", appRemCollDO.get("appremregid"));
            appRemAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());//状态：已确认
            appRemAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());//状态：待生效
            appRemAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());//同步结果：未同步
            appRemAffairDO.set("source", AppRemAffairsSourceEnum.APPOINT_FORCE.getNumber());//来源：强制安排再聘
            appRemAffairDO.set("executenum", 2);//人员事务办理单序号：2
            appRemAffairDO.set("hrperson", appAffair.get("hrperson"));
            appRemAffairDO.set("employee", appAffair.get("employee"));
            // The file type here is a fixed literal id, while the other create methods use the
            // FILETYPE_PARTTIME_ID constant.
            appRemAffairDO.set("filetype", 1010L);
            //r表（任免内容取原主任职数据）
            appRemAffairDO.set("rcompany", primaryEmpposorgrel.get("company_id"));
            appRemAffairDO.set("rdepartment", primaryEmpposorgrel.get("adminorg_id"));
            appRemAffairDO.set("rpostpattern", primaryEmpposorgrel.get("apositiontype"));
            appRemAffairDO.set("rjob", primaryEmpposorgrel.get("job_id"));
            appRemAffairDO.set("rposition", primaryEmpposorgrel.get("position_id"));
            appRemAffairDO.set("rstposition", primaryEmpposorgrel.get("stdposition_id"));
            appRemAffairDO.set("rpostype", primaryEmpposorgrel.get("postype_id"));
            appRemAffairDO.set("isrmainpost", primaryEmpposorgrel.get("isprimary"));
            appRemAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
            appRemAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
            appRemAffairDO.set("rapptreasongroup", appAffair.get("aapptreasongroup"));
            appRemAffairDO.set("rappointtype", appAffair.get("aappointtype"));
            //a表（任免内容取原主任职数据）
            appRemAffairDO.set("acompany", primaryEmpposorgrel.get("company_id"));
            appRemAffairDO.set("adepartment", primaryEmpposorgrel.get("adminorg_id"));
            appRemAffairDO.set("apostpattern", primaryEmpposorgrel.get("apositiontype"));
            appRemAffairDO.set("ajob", primaryEmpposorgrel.get("job_id"));
            appRemAffairDO.set("aposition", primaryEmpposorgrel.get("position_id"));
            appRemAffairDO.set("astposition", primaryEmpposorgrel.get("stdposition_id"));
            appRemAffairDO.set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            appRemAffairDO.set("isamainpost", "0");
            appRemAffairDO.set("aeffectdate", appRemCollDO.getDate("effectdate"));
            appRemAffairDO.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
            appRemAffairDO.set("aapptreasongroup", appAffair.get("rapptreasongroup"));
            appRemAffairDO.set("aappointtype", appAffair.get("rappointtype"));
            appRemAffairDO.set("depemp", primaryEmpposorgrel.get("depemp_id"));
            if (!ObjectUtils.isEmpty(appointRemoveRelDyn)) {
                appRemAffairDO.set("appcadrecategory", appointRemoveRelDyn.get("cadrecat.id"));
            }
            depEmpIds.add((Long) primaryEmpposorgrel.get("depemp_id"));
            // The same depemp id is looked up a second time, now for ermanfileid and cmpempout.
            // Only the first returned file is used, and only if its depemp id equals the record's
            // depemp.
            DynamicObject[] ermFileByDeps = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
            DynamicObject ermFileByDep = ArrayUtils.isEmpty(ermFileByDeps) ? null : ermFileByDeps[0];
            //组装任免状况主键id
            if (ermFileByDep != null && ermFileByDep.getDynamicObject("depemp") != null) {
                if (ermFileByDep.getLong("depemp.id") == appRemAffairDO.getLong("depemp")) {
                    appRemAffairDO.set("ermanfileid", ermFileByDep.getLong("id"));
                    appRemAffairDO.set("cmpempout", ermFileByDep.getDynamicObject("cmpemp") != null ? ermFileByDep.getLong("cmpemp.id") : null);
                }
            }
            // appointid carries the collection's appremid and is set just before the single-object
            // insert.
            appRemAffairDO.set("appointid", appRemCollDO.get("appremid"));
            // 插入
            CommonRepository.insert(appRemAffairDO, "soecadm_appremaffairs");
            return appRemAffairDO;
        }
        return null;
    }

    /**
     * Builds one removal-action record for each relation of the given post type, with source
     * REMOVE_FORCE and executenum 2, inserts them together and returns them. Only the r-prefixed
     * fields are filled from each relation, and the collection's appremid goes into rppointid
     * rather than appointid. Returns null when the employee has no relation of that type, but an
     * empty list when the collection has no employee id, so callers must handle both.
     */
    public static List<DynamicObject> createRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair, Long posTypeId) {
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            List<Map<String, Object>> listEmpposorgrels = PersonExternalService.getListEmpposorgrelsWithEmployeeIdAndPostType(employeeId, posTypeId);
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                LOG.info("createAppRemAffairsHandle listEmpposorgrels is empty");
                return null;
            }
            List<DynamicObject> remAffairDOs = new ArrayList<>(10);
            List<Long> depEmpIds = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                DynamicObject remAffairDO = HRBaseServiceHelper.create("soecadm_appremaffairs").generateEmptyDynamicObject();
                // Only org is taken from the file here; no appoint/remove relation lookup or cadre
                // category is set, unlike the appointment builders.
                DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList((Long) listEmpposorgrel.get("depemp_id")));
                if (!ArrayUtils.isEmpty(ermanFile)) {
                    remAffairDO.set("org", ermanFile[0].getLong("org.id"));
                }
                remAffairDO.set("affaction", AppRemChgActionEnum.ACTION_REM.getChgActionId());
                remAffairDO.set("billno", appAffair.get("billno"));
                remAffairDO.set("appremregid", appRemCollDO.get("appremregid"));
                remAffairDO.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());//状态：已确认
                remAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());//状态：待生效
                remAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());//同步结果：未同步
                remAffairDO.set("source", AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber());//来源：强制免职
                remAffairDO.set("executenum", 2);//人员事务办理单序号：2
                remAffairDO.set("hrperson", appAffair.get("hrperson"));
                remAffairDO.set("employee", appAffair.get("employee"));
                // The file type is the part-time constant whatever posTypeId is passed.
                remAffairDO.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);
                //r表
                remAffairDO.set("rcompany", listEmpposorgrel.get("company_id"));
                remAffairDO.set("rdepartment", listEmpposorgrel.get("adminorg_id"));
                remAffairDO.set("rpostpattern", listEmpposorgrel.get("apositiontype"));
                remAffairDO.set("rjob", listEmpposorgrel.get("job_id"));
                remAffairDO.set("rposition", listEmpposorgrel.get("position_id"));
                remAffairDO.set("rstposition", listEmpposorgrel.get("stdposition_id"));
                remAffairDO.set("rpostype", listEmpposorgrel.get("postype_id"));
                remAffairDO.set("isrmainpost", listEmpposorgrel.get("isprimary"));
                remAffairDO.set("reffectdate", appRemCollDO.getDate("effectdate"));
                remAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
                // Reason group and appointment type come from appAffair's a side, as on the r side
                // of the other builders.
                remAffairDO.set("rapptreasongroup", appAffair.get("aapptreasongroup"));
                remAffairDO.set("rappointtype", appAffair.get("aappointtype"));
                remAffairDO.set("depemp", listEmpposorgrel.get("depemp_id"));
                remAffairDOs.add(remAffairDO);
                depEmpIds.add((Long) listEmpposorgrel.get("depemp_id"));
                // rppointid links each record to the collection's appremid; setting it after the
                // add still reaches the inserted object.
                remAffairDO.set("rppointid", appRemCollDO.get("appremid"));
            }
            //查询任免状况信息表
            DynamicObject[] ermFileByDep = AppRemHRPIService.getErmanFileByDepempId(depEmpIds);
            //组装任免状况主键id
            for (DynamicObject appRemAffair : remAffairDOs) {
                // Same depemp match as in createAppRemAffairsHandle: files without a depemp are
                // skipped, and a later file with the same depemp id overwrites an earlier one.
                for (DynamicObject dynObj : ermFileByDep) {
                    if (dynObj.getDynamicObject("depemp") != null) {
                        if (dynObj.getLong("depemp.id") == appRemAffair.getLong("depemp")) {
                            appRemAffair.set("ermanfileid", dynObj.getLong("id"));
                            appRemAffair.set("cmpempout", dynObj.getDynamicObject("cmpemp") != null ? dynObj.getLong("cmpemp.id") : null);
                        }
                    }
                }
            }
            // 插入
            CommonRepository.insert(remAffairDOs.toArray(new DynamicObject[0]), "soecadm_appremaffairs");

            return remAffairDOs;
        }
        return Collections.emptyList();
    }
}
