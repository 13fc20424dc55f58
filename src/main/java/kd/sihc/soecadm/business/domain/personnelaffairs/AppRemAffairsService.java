/*
 * Stores and looks up records of the "soecadm_appremaffairs" entity through one shared
 * HRBaseServiceHelper. Writes copy a DTO's field-to-value map onto either a blank object or a
 * loaded one. The effect path picks bills whose effective date has arrived and drops any bill for
 * which the same employee has a lower positive execute number. It then refreshes primary
 * employment data on some bills, reloads them and passes them to
 * PersonnelAffairsDomainService.personChangeEffect. Other methods stop or list cancellable bills
 * by registration id, copy job data from the related record onto a bill, and request or disable
 * dark positions through AppRemHBPMExternalService.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.application.external.AppRemHBPMExternalService;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPersonInfo;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

public class AppRemAffairsService {

    private static final Log LOG = LogFactory.getLog(AppRemAffairsService.class);

    /**
     * Every query and save in this class goes through this single static helper, so all methods
     * read and write the same entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremaffairs");

    /**
     * Creates one blank object per DTO and sets each infoMap entry by field name. All of them are
     * then saved in one call, whose result is returned as an array.
     */
    public DynamicObject[] saveBills(List<AppRemAffairs> appRemAffairsList) {
        List<DynamicObject> billList = Lists.newArrayListWithCapacity(16);
        for (AppRemAffairs appremAffairs : appRemAffairsList) {
            Map<String, Object> infoMap = appremAffairs.getInfoMap();
            DynamicObject bill = serviceHelper.generateEmptyDynamicObject();
            infoMap.forEach(bill::set);
            billList.add(bill);
        }
        return (DynamicObject[]) serviceHelper.save(billList.toArray(new DynamicObject[0]));
    }

    /**
     * An empty or null list returns null rather than an empty array, and nothing is saved. Each
     * DTO is indexed by its infoMap "id". That value must be a Long for the cast, and a duplicate
     * id makes Collectors.toMap throw IllegalStateException.
     */
    public DynamicObject[] updateBills(List<AppRemAffairs> appRemAffairsList) {
        if(CollectionUtils.isEmpty(appRemAffairsList)) {
            return null;
        }
        Map<Long, AppRemAffairs> appremAffairsMap = appRemAffairsList.stream().collect(Collectors.toMap(appremAffairs1 -> (Long) appremAffairs1.getInfoMap().get("id"), appremAffairs1 -> appremAffairs1));
        QFilter  idFilter = new QFilter("id", "in", appremAffairsMap.keySet());
        // Only ids that exist are loaded. A DTO whose id matches no row is skipped without notice,
        // and all loaded rows are saved in a single batch.
        DynamicObject[] bills = serviceHelper.loadDynamicObjectArray(new QFilter[] { idFilter });
        for (DynamicObject bill : bills) {
            Long id = bill.getLong("id");
            AppRemAffairs appremAffairs = appremAffairsMap.get(id);
            // Every key of the map is written back, "id" included, so a DTO updates only the
            // fields it carries.
            appremAffairs.getInfoMap().forEach(bill::set);
        }
        return (DynamicObject[]) serviceHelper.save(bills);
    }

    /**
     * The infoMap must hold "id". The stored row is loaded, overlaid with the map and saved, so
     * fields not in the map keep their stored values.
     */
    public DynamicObject updateBill(AppRemAffairs appRemAffairs) {
        Map<String, Object> infoMap = appRemAffairs.getInfoMap();
        DynamicObject bill = serviceHelper.loadSingle(infoMap.get("id"));
        infoMap.forEach(bill::set);
        return (DynamicObject) serviceHelper.saveOne(bill);
    }

    /**
     * Builds a DTO holding only "id" and "affresult", so the load-and-save in updateBill changes
     * just the sync result field.
     */
    public void updateBillSyncStatus(long billId, AffairsSyncStatusEnum affairsSyncStatus) {
        AppRemAffairs appRemAffairs = new AppRemAffairs();
        appRemAffairs.getInfoMap().put("id", billId);
        appRemAffairs.getInfoMap().put("affresult", affairsSyncStatus.getNumber());
        updateBill(appRemAffairs);
    }

    /**
     * Sets validstatus on the caller's objects in memory and then persists them. The same array is
     * returned, now changed.
     */
    public DynamicObject[] updateBillsValidStatus(DynamicObject[] appRemAffairs, AppRemValidStatusEnum validStatusEnum) {
        for (DynamicObject appRemAffair : appRemAffairs) {
            appRemAffair.set("validstatus", validStatusEnum.getKey());
        }
        serviceHelper.update(appRemAffairs);

        return appRemAffairs;
    }

    /**
     * Returns without any write when either id is empty. Otherwise it loads the row by id and
     * writes only "anewdepempid" through updateDataOne.
     */
    public void updateBillNewDepEmpId(Long billId, Long demEmpId) {
        if (ObjectUtils.isEmpty(billId) || ObjectUtils.isEmpty(demEmpId)){
            return;
        }
        QFilter qFilter = new QFilter("id", QCP.equals, billId);
        DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter);
        dynamicObject.set("anewdepempid", demEmpId);
        serviceHelper.updateDataOne(dynamicObject);
    }

    public DynamicObject[] queryBills(QFilter[] qFilters) {
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject queryBill(Long affairsId) {
        QFilter qFilter = new QFilter("id", QCP.equals, affairsId);
        return serviceHelper.loadDynamicObject(qFilter);
    }

    /**
     * Reads only the two link columns of the bill, where 0 means the link is unset. The result
     * holds zero, one or two ids, appointid first. For example appointid 101 and rppointid 0 give
     * [101], and a bill that is not found gives an empty list.
     */
    public List<Long> queryAppRemBillIds(Long billId) {
        DynamicObject dynamicObject = serviceHelper.queryOne("appointid,rppointid", billId);
        List<Long> appRemIds = new ArrayList<>(10);

        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return appRemIds;
        }

        long appointid = dynamicObject.getLong("appointid");
        long rppointid = dynamicObject.getLong("rppointid");

        if (appointid != 0) {
            appRemIds.add(appointid);
        }

        if (rppointid != 0) {
            appRemIds.add(rppointid);
        }

        return appRemIds;
    }


    /**
     * For each non-empty bill it looks up the employee's primary relation and builds a DTO holding
     * the bill id and that relation's depemp id. When a file exists it also holds the file id and
     * the file's cmpemp id. All DTOs are saved at once through updateBills. A bill is skipped when
     * no primary relation is found, and if every bill is skipped the call ends in updateBills
     * returning null.
     */
    public void updateAppRemAffairsBillPrimaryInfo(DynamicObject[] bills) {
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(10);
        for (DynamicObject bill : bills) {
            if (!HRObjectUtils.isEmpty(bill)) {
                AppRemAffairs appRemRAffair = new AppRemAffairs();
                AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
                AppRemAffairsPersonInfo.AppremAffairsPersonInfoBuilder personInfo = AppRemAffairsPersonInfo.builder();
                affairsBaseInfo.id(bill.getLong("id"));

                // The lookup is keyed by the bill's employee id, not by the bill itself.
                Map<String, Object> primaryEmpposorgrel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(bill.getLong("employee.id"));

                if (HRMapUtils.isEmpty(primaryEmpposorgrel)) {
                    continue;
                }

                Long depempId = (Long) primaryEmpposorgrel.get("depemp_id");

                LOG.info("updateAppRemAffairsBillPrimaryInfo depempId : {}", depempId);

                // Only the first file returned is used when the lookup yields several.
                DynamicObject[] ermanFile = AppRemHRPIService.getErmanFileByDepempId(Collections.singletonList(depempId));

                if (!ArrayUtils.isEmpty(ermanFile)) {
                    Long ermanFileId = ermanFile[0].getLong("id");
                    LOG.info("updateAppRemAffairsBillPrimaryInfo ermanFileId : {}", ermanFileId);
                    AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.ermanfileid(ermanFileId).build();
                    appRemRAffair.setBaseInfo(affBaseBuild);

                    // A file without cmpemp writes 0 as cmpempout instead of leaving the field
                    // out.
                    personInfo.cmpempout(ermanFile[0].get("cmpemp") != null ? ermanFile[0].getDynamicObject("cmpemp").getLong("id") : 0L);
                } else {
                    LOG.info("updateAppRemAffairsBillPrimaryInfo ermanFileId is null");
                    // Without a file the base info carries only the bill id, so the file-related
                    // fields of the stored bill are not touched.
                    AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.build();
                    appRemRAffair.setBaseInfo(affBaseBuild);
                }
                AppRemAffairsPersonInfo affPerBuild = personInfo.depemp(depempId).build();
                appRemRAffair.setPersonInfo(affPerBuild);
                appRemAffairsList.add(appRemRAffair);
            }
        }

        updateBills(appRemAffairsList);
    }

    /**
     * Returns the bills of the collection that are superseded by a bill of the same employee with
     * a smaller positive executenum in the same collection. For example, one employee with bills
     * numbered 1 and 2 gives back only the bill numbered 2. Bills numbered 0 or below are never
     * returned, and the check compares every pair, so its cost grows with the square of the size.
     */
    public DynamicObjectCollection getNeedDeleteAffairsBills(DynamicObjectCollection needAffairsBill) {
        DynamicObjectCollection needDeleteAffairsBills = new DynamicObjectCollection();

        for (DynamicObject dynamicObject : needAffairsBill) {
            boolean existSmallNumBill = isExistSmallNumBill(dynamicObject, needAffairsBill);
            if (existSmallNumBill) {
                needDeleteAffairsBills.add(dynamicObject);
            }
        }
        return needDeleteAffairsBills;
    }

    /**
     * Runs the given filters first; the date window is then applied in memory by the next method.
     */
    public DynamicObjectCollection getNeedAffairsEffectBills(QFilter[] qFilters, boolean isJudgeBeginTime) {
        DynamicObject[] dynamicObjects = queryBills(qFilters);
        return getNeedAffairsEffectBillsWithAffairs(dynamicObjects, isJudgeBeginTime);
    }

    /**
     * Bills with source REMOVE or REMOVE_FORCE are judged by reffectdate, all others by
     * aeffectdate. The date must be no later than now, and when isJudgeBeginTime is true it must
     * also be no earlier than three days ago. For example, at day 10 12:00 the start is day 7
     * 12:00, so a date of day 7 08:00 is kept only when the flag is false. A null date is never
     * selected.
     */
    public DynamicObjectCollection getNeedAffairsEffectBillsWithAffairs(DynamicObject[] dynamicObjects, boolean isJudgeBeginTime) {
        DynamicObjectCollection needAffairsBill = new DynamicObjectCollection();
        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        // nowTime was read before this shift, so it keeps the current moment while the calendar
        // moves back three days for beginTime.
        now.add(Calendar.DATE, -3);

        Date beginTime = now.getTime();

        for (DynamicObject dynamicObject : dynamicObjects) {
            String source = dynamicObject.getString("source");
            if (!HRStringUtils.equals(source, AppRemAffairsSourceEnum.REMOVE.getNumber()) && !HRStringUtils.equals(source, AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber())) {
                Date aeffectdate = dynamicObject.getDate("aeffectdate");
                if (aeffectdate != null && aeffectdate.compareTo(nowTime) <= 0 && (!isJudgeBeginTime || aeffectdate.compareTo(beginTime) >= 0)) {
                    LOG.info("AppRemAffairsService personChangeEffect bill id: {}", dynamicObject.getPkValue());
                    needAffairsBill.add(dynamicObject);
                }
            } else {
                Date reffectdate = dynamicObject.getDate("reffectdate");
                if (reffectdate != null && reffectdate.compareTo(nowTime) <= 0 && (!isJudgeBeginTime || reffectdate.compareTo(beginTime) >= 0)) {
                    LOG.info("AppRemAffairsService personChangeEffect bill id: {}", dynamicObject.getPkValue());
                    needAffairsBill.add(dynamicObject);
                }
            }
        }

        return needAffairsBill;
    }

    /**
     * Removes superseded bills from the caller's own collection, refreshes primary info on the
     * eligible rest, and then triggers the person change for all remaining bills. An empty input
     * returns before any query.
     */
    public void deleteBillAffairsEffectAndExecute(DynamicObjectCollection needAffairsBill) {
        if (CollectionUtils.isEmpty(needAffairsBill)) {
            return;
        }
        DynamicObjectCollection needDeleteAffairsBill = getNeedDeleteAffairsBills(needAffairsBill);

        // removeAll changes the collection the caller passed in, so after return it holds only the
        // bills that were processed.
        needAffairsBill.removeAll(needDeleteAffairsBill);

        if (!CollectionUtils.isEmpty(needAffairsBill)) {
            DynamicObject[] needDynObj = new DynamicObject[needAffairsBill.size()];
            DynamicObject[] needAffairsBillDyn = needAffairsBill.toArray(needDynObj);
            // Ids are captured here so the same set of bills can be reloaded after the primary
            // info update.
            List<Long> queryId = Arrays.stream(needAffairsBillDyn).map(bill -> bill.getLong("id")).collect(Collectors.toList());

            DynamicObject[] needUpdatePersonInfoBills = getNeedUpdatePersonInfoBills(needAffairsBill);
            updateAppRemAffairsBillPrimaryInfo(needUpdatePersonInfoBills);

            QFilter allQFilter = new QFilter("id", "in", queryId);
            // The reload is needed because the primary info update saves freshly loaded copies and
            // leaves these in-memory objects unchanged. Without it personChangeEffect would see
            // the old depemp and file values.
            DynamicObject[] appRemAffairsFinBill = queryBills(new QFilter[]{allQFilter});
            PersonnelAffairsDomainService personnelAffairsDomainService = ServiceFactory.getService(PersonnelAffairsDomainService.class);
            personnelAffairsDomainService.personChangeEffect(appRemAffairsFinBill);
        }
    }

    /**
     * A bill without an employee, or with executenum 0 or below, is never superseded. The loop
     * also visits the bill itself, but that never matches because an executenum is not smaller
     * than itself.
     */
    private boolean isExistSmallNumBill(DynamicObject bill, DynamicObjectCollection needAffairsBill) {

        if (!HRObjectUtils.isEmpty(bill.get("employee"))) {
            Long employeeId = bill.getLong("employee.id");
            int executeNum = bill.getInt("executenum");
            if (executeNum > 0) {
                for (DynamicObject dynamicObject : needAffairsBill) {
                    Long dyEmployeeId = dynamicObject.getLong("employee.id");
                    int dyExecuteNum = dynamicObject.getInt("executenum");
                    // Other bills numbered 0 or below are ignored, so only positive numbers take
                    // part in the ordering.
                    if (employeeId.equals(dyEmployeeId) && dyExecuteNum > 0 && dyExecuteNum < executeNum) {
                        LOG.info("AppRemAffairsService isExistSmallNumBill bill id: {} executeNum: {} dyExecuteNum: {}", employeeId, executeNum, dyExecuteNum);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Picks bills that have an action set, whose source is neither APPOINT_FULLTIME_PARTTIME nor
     * APPOINT_FORCE, and whose action id is ACTION_APPREM or ACTION_APP. The result can be an
     * empty array.
     */
    private DynamicObject[] getNeedUpdatePersonInfoBills(DynamicObjectCollection needAffairsBill) {
        DynamicObjectCollection needUpdateAffairsBills = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : needAffairsBill) {
            if (!HRObjectUtils.isEmpty(dynamicObject.get("affaction"))) {
                DynamicObject affAction = dynamicObject.getDynamicObject("affaction");
                String source = dynamicObject.getString("source");

                boolean canUpdate = !AppRemAffairsSourceEnum.APPOINT_FULLTIME_PARTTIME.getNumber().equals(source)
                        && !AppRemAffairsSourceEnum.APPOINT_FORCE.getNumber().equals(source)
                        && ( AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affAction.getLong("id")
                        || AppRemChgActionEnum.ACTION_APP.getChgActionId() == affAction.getLong("id") );

                if (canUpdate) {
                    needUpdateAffairsBills.add(dynamicObject);
                }
            }
        }

        DynamicObject[] needDynObj = new DynamicObject[needUpdateAffairsBills.size()];
        return needUpdateAffairsBills.toArray(needDynObj);
    }

    /**
     * Acts only when the raw "source" value equals the String "1". It then marks the linked
     * registration through updateAppRemMobCom.
     */
    public void updateAppRemRegMobStatus(DynamicObject dynamicObject) {
        if (!HRObjectUtils.isEmpty(dynamicObject) && "1".equals(dynamicObject.get("source"))) {
            long appRemRegId = dynamicObject.getLong("appremregid");
            LOG.info("AppRemAffairsService updateAppRemRegMobStatus appremregid:{}", appRemRegId);
            AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
            appRemRegApplicationService.updateAppRemMobCom(appRemRegId);
        }
    }

    /**
     * Returns an empty map without a query when no ids are given. Otherwise it loads bills linked
     * by either appointid or rppointid whose source is "2" or "3".
     */
    public Map<Long, DynamicObject> getAppRemAffairsWithAppRemBillIds(List<Long> appRemIds) {
        Map<Long, DynamicObject> appRemAffairsMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(appRemIds)) {
            return appRemAffairsMap;
        }
        QFilter appIdQFilter = new QFilter("appointid", "in", appRemIds);
        QFilter remIdQFilter = new QFilter("rppointid", "in", appRemIds);
        QFilter sourceQFilter = new QFilter("source", "in", Arrays.asList("2", "3"));

        // The OR of the two id filters forms one element, and the source filter is ANDed with it
        // as the second element of the array.
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[]{appIdQFilter.or(remIdQFilter), sourceQFilter});

        // The key is taken from the field that matches the bill's source, whichever id filter
        // matched it. When two bills give the same key, the later one overwrites the earlier.
        for (DynamicObject appRemAffairsBill : appRemAffairsAllBill) {
            String source = appRemAffairsBill.getString("source");
            if ("2".equals(source)) {
                if (!HRObjectUtils.isEmpty(appRemAffairsBill.get("appointid"))) {
                    appRemAffairsMap.put(appRemAffairsBill.getLong("appointid"), appRemAffairsBill);
                }
            } else if ("3".equals(source)) {
                if (!HRObjectUtils.isEmpty(appRemAffairsBill.get("rppointid"))) {
                    appRemAffairsMap.put(appRemAffairsBill.getLong("rppointid"), appRemAffairsBill);
                }
            }
        }
        return appRemAffairsMap;
    }

    /**
     * Selects the registrations' bills that are still VALID_WAIT and not SYNING, sets them to
     * VALID_STOP and persists that. The stopped bills are returned.
     */
    public DynamicObject[] terminateAppRemAffairs(List<Long> appRemRegIds) {
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter validQFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
        QFilter synQFilter = new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[]{regIdQFilter, validQFilter, synQFilter});

        updateBillsValidStatus(appRemAffairsAllBill, AppRemValidStatusEnum.VALID_STOP);

        return appRemAffairsAllBill;
    }

    /**
     * Excludes bills already VALID_DONE or VALID_STOP and any that are SYNING. It only reads and
     * changes nothing.
     */
    public DynamicObject[] getNeedCancelAppRemAffairs(List<Long> appRemRegIds) {
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter validQFilter = new QFilter("validstatus", "!=", AppRemValidStatusEnum.VALID_DONE.getKey());
        QFilter validStopQFilter = new QFilter("validstatus", "!=", AppRemValidStatusEnum.VALID_STOP.getKey());
        QFilter synQFilter = new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[]{regIdQFilter, validQFilter, validStopQFilter, synQFilter});

        return appRemAffairsAllBill;
    }

    /**
     * For source APPOINT it copies the linked appoint record's job data into the a-prefixed
     * fields. For REMOVE it copies the rppointid record's data into the r-prefixed fields, and
     * other sources are left unchanged. The fields are set only in memory, so the caller must save
     * the bill.
     */
    public void updateAppRemAffairsJobInfos(DynamicObject affairBill) {
        String sourceStr = affairBill.getString("source");
        if (AppRemAffairsSourceEnum.APPOINT.getNumber().equals(sourceStr)) {
            long appId = affairBill.getLong("appointid");
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(appId);
            affairBill.set("acompany", appRemInfo.get("company.id"));
            affairBill.set("adepartment", appRemInfo.get("department.id"));
            affairBill.set("apostpattern", appRemInfo.get("postpattern"));
            affairBill.set("ajob", appRemInfo.get("job.id"));
            affairBill.set("aposition", appRemInfo.get("position.id"));
            affairBill.set("astposition", appRemInfo.get("stposition.id"));
            affairBill.set("apostype", appRemInfo.get("postype.id"));
            affairBill.set("isamainpost", appRemInfo.get("ismainpost"));
            affairBill.set("ajoblevel", appRemInfo.get("joblevel.id"));
            affairBill.set("ajobgrade", appRemInfo.get("jobgrade.id"));
            affairBill.set("aapptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("aappointtype", appRemInfo.get("appointtype.id"));
            affairBill.set("appcadrecategory", appRemInfo.get("cadrecategory.id"));
            String appremmethod = appRemInfo.getString("appremmethod");
            // filetype is changed only when appremmethod is "0" and the post type is the part-time
            // id constant; otherwise it keeps its value.
            if ("0".equals(appremmethod)) {
                long postypeId = appRemInfo.getLong("postype.id");
                if (AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(postypeId)) {
                    affairBill.set("filetype", AppRemAffairsConstants.FILETYPE_PARTTIME_ID);
                }
            }
        } else if (AppRemAffairsSourceEnum.REMOVE.getNumber().equals(sourceStr)) {
            long remId = affairBill.getLong("rppointid");
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(remId);
            affairBill.set("rcompany", appRemInfo.get("company.id"));
            affairBill.set("rdepartment", appRemInfo.get("department.id"));
            affairBill.set("rpostpattern", appRemInfo.get("postpattern"));
            affairBill.set("rjob", appRemInfo.get("job.id"));
            affairBill.set("rposition", appRemInfo.get("position.id"));
            affairBill.set("rstposition", appRemInfo.get("stposition.id"));
            affairBill.set("rpostype", appRemInfo.get("postype.id"));
            affairBill.set("isrmainpost", appRemInfo.get("ismainpost"));
            affairBill.set("rjoblevel", appRemInfo.get("joblevel.id"));
            affairBill.set("rjobgrade", appRemInfo.get("jobgrade.id"));
            affairBill.set("rapptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("rappointtype", appRemInfo.get("appointtype.id"));
            affairBill.set("remcadrecategory", appRemInfo.get("cadrecategory.id"));
        }
    }

    /**
     * Looks only at the first REMOVE bill for the given id. It is true when that bill's
     * apostpattern is non-empty, and false when there is no such bill.
     */
    public boolean isExistTempPositionInfo(Long appRemId) {
        DynamicObject[] appRemAffairsAllBill = getRemAffairsBill(appRemId);
        if (ArrayUtils.isEmpty(appRemAffairsAllBill)) {
            return false;
        }

        return !ObjectUtils.isEmpty(appRemAffairsAllBill[0].get("apostpattern"));
    }

    public DynamicObject[] getRemAffairsBill(Long appRemId) {
        QFilter appRemIdQFilter = new QFilter("rppointid", "=", appRemId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.REMOVE.getNumber());
        return queryBills(new QFilter[]{appRemIdQFilter, sourceQFilter});
    }

    public DynamicObject[] getTransAffairsBill(Long appRemRegId) {
        QFilter appRemIdQFilter = new QFilter("appremregid", "=", appRemRegId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.CONFIRMTRA.getNumber());
        return queryBills(new QFilter[]{appRemIdQFilter, sourceQFilter});
    }

    /**
     * Skips bills whose apostpattern is empty or "1", that already have aposition, or that use a
     * separate-scheme action. Bills matching their removal position reuse it, and the rest are
     * grouped into standard-position requests (pattern "0") or job requests (other patterns). Each
     * service reply is matched back to its bill, and only bills that were given a position this
     * way are saved at the end.
     */
    public void checkAndAddDarkPositionBeforeAffairsEffect(DynamicObject[] appRemAffairs) {
        if (ObjectUtils.isEmpty(appRemAffairs)) {
            return;
        }

        List<Map<String, Object>> paramJobList = Lists.newArrayListWithExpectedSize(16);

        List<Map<String, Object>> paramStdPositionList = Lists.newArrayListWithExpectedSize(16);

        for (DynamicObject appRemAffair : appRemAffairs) {
            String posType = appRemAffair.getString("apostpattern");
            if (HRStringUtils.isEmpty(posType) || HRStringUtils.equals(posType, "1")) {
                continue;
            }

            if (!HRObjectUtils.isEmpty(appRemAffair.getDynamicObject("aposition"))) {
                continue;
            }

            if (isSeparateScheme(appRemAffair)) {
                continue;
            }

            boolean sameStPostionOrSameJobAndDepartmentWithAppRemAffairs = isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(appRemAffair);

            if (sameStPostionOrSameJobAndDepartmentWithAppRemAffairs) {
                // This reused position is set only on the in-memory object and is not added to
                // needUpdateList, so the final update here does not include it.
                appRemAffair.set("aposition", appRemAffair.getLong("rposition.id"));
                continue;
            }


            Map<String, Object> paramMap = new HashMap<>(16);
            // Assumes hrperson and adepartment are set on the bill, since their ids are read
            // directly from the objects.
            paramMap.put("user", appRemAffair.getDynamicObject("hrperson").getLong("id"));
            paramMap.put("effect", appRemAffair.getDate("aeffectdate"));
            paramMap.put("org", appRemAffair.getDynamicObject("adepartment").getLong("id"));

            if (HRStringUtils.equals(posType, "0")) {
                paramMap.put("standardposition", appRemAffair.getLong("astposition.id"));
                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect stdPosition person id:{} org id:{} effectdate:{} job id:{}", paramMap.get("user"), paramMap.get("org"), paramMap.get("effect"), paramMap.get("job"));
                paramStdPositionList.add(paramMap);
            } else {
                paramMap.put("job", appRemAffair.getLong("ajob.id"));
                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect job person id:{} org id:{} effectdate:{} job id:{}", paramMap.get("user"), paramMap.get("org"), paramMap.get("effect"), paramMap.get("job"));
                paramJobList.add(paramMap);
            }

        }

        List<DynamicObject> needUpdateList = Lists.newArrayListWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(paramJobList)) {
            Map<String, Object> result = AppRemHBPMExternalService.invokerAddDarkPositionByJob(paramJobList);
            if (!HRMapUtils.isEmpty(result)) {
                // The reply's "data" list holds one map per created position, carrying the request
                // keys plus "position".
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");
                if (!CollectionUtils.isEmpty(resultList)) {
                    for (DynamicObject appRemAffair : appRemAffairs) {
                        String posType = appRemAffair.getString("apostpattern");

                        for (Map<String, Object> resultMap : resultList) {
                            // Values are compared with Long.equals, so a reply value of another
                            // numeric type such as Integer does not match. Only bills with pattern
                            // "2" are matched against job results.
                            boolean isCurrentPostion = HRStringUtils.equals(posType, "2")
                                    && Long.valueOf(appRemAffair.getLong("hrperson.id")).equals(resultMap.get("user"))
                                    && Long.valueOf(appRemAffair.getLong("adepartment.id")).equals(resultMap.get("org"))
                                    && Long.valueOf(appRemAffair.getLong("ajob.id")).equals(resultMap.get("job"));

                            if (isCurrentPostion) {
                                needUpdateList.add(appRemAffair);
                                // A bill matching several results is added once per match and
                                // keeps the last position it is given.
                                appRemAffair.set("aposition", resultMap.get("position"));

                                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect job darkposition id:{}", resultMap.get("position"));
                            }
                        }
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(paramStdPositionList)) {
            Map<String, Object> result = AppRemHBPMExternalService.invokerAddDarkPosition(paramStdPositionList);
            if (!HRMapUtils.isEmpty(result)) {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("data");
                if (!CollectionUtils.isEmpty(resultList)) {
                    for (DynamicObject appRemAffair : appRemAffairs) {
                        String posType = appRemAffair.getString("apostpattern");

                        for (Map<String, Object> resultMap : resultList) {
                            // Only pattern "0" bills are matched against standard-position
                            // results, keyed by person, department and standard position.
                            boolean isCurrentPostion = HRStringUtils.equals(posType, "0")
                                    && Long.valueOf(appRemAffair.getLong("hrperson.id")).equals(resultMap.get("user"))
                                    && Long.valueOf(appRemAffair.getLong("adepartment.id")).equals(resultMap.get("org"))
                                    && Long.valueOf(appRemAffair.getLong("astposition.id")).equals(resultMap.get("standardposition"));

                            if (isCurrentPostion) {
                                needUpdateList.add(appRemAffair);
                                appRemAffair.set("aposition", resultMap.get("position"));
                                LOG.info("checkAndAddDarkPositionBeforeAffairsEffect stdPosition darkposition id:{}", resultMap.get("position"));
                            }
                        }
                    }
                }
            }
        }

        // Saves only the bills given a position by the service; the list can be empty.
        CommonRepository.update(needUpdateList.toArray(new DynamicObject[0]), "soecadm_appremaffairs");
    }


    /**
     * Returns without a call when the bill reused its removal position, since no new position was
     * made for it. Otherwise one position id is sent for disabling in a single-entry list.
     */
    public void disableDarkPositionAfterAffairsEffect(DynamicObject appRemAffair, boolean isEffectSuccess) {
        if (HRObjectUtils.isEmpty(appRemAffair)) {
            return;
        }


        boolean sameStPostionOrSameJobAndDepartmentWithAppRemAffairs = isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(appRemAffair);
        if (sameStPostionOrSameJobAndDepartmentWithAppRemAffairs) {
            return;
        }

        // After a successful effect the removal position (rposition) is disabled; after a failure
        // the position assigned for the appointment (aposition) is disabled instead.
        Object positionObj = isEffectSuccess ? appRemAffair.get("rposition") : appRemAffair.get("aposition");

        if (!HRObjectUtils.isEmpty(positionObj)) {
            long positionId = ((DynamicObject) positionObj).getLong("id");
            LOG.info("disableDarkPositionAfterAffairsEffect positionId:{}", positionId);
            List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(16);
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("position", positionId);
            paramList.add(paramMap);

            AppRemHBPMExternalService.invokerDisableDarkPosition(paramList);
        }
    }

    /**
     * For each bill with a positive executenum it runs one query for SYNING bills of the same
     * employee. If any of them has a smaller executenum, the bill is removed from the caller's
     * collection. For example, a bill numbered 3 is dropped while a bill numbered 2 is syncing.
     */
    public void checkIsExistMoreSmallNumAffairsAndDelete(DynamicObjectCollection needEffectAffairsBills) {
        if (CollectionUtils.isEmpty(needEffectAffairsBills)) {
            return;
        }
        DynamicObjectCollection needDeleteAffairs = new DynamicObjectCollection();
        for (DynamicObject appRemAffair : needEffectAffairsBills) {
            Long employeeId = appRemAffair.getLong("employee.id");
            int executeNum = appRemAffair.getInt("executenum");
            if (executeNum > 0) {
                QFilter effectStatusFilter = new QFilter("affresult", QCP.equals, AffairsSyncStatusEnum.SYNING.getNumber());
                QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
                QFilter[] qFilters = new QFilter[]{effectStatusFilter, employeeIdFilter};
                DynamicObject[] dynamicObjects = queryBills(qFilters);
                if (ArrayUtils.isEmpty(dynamicObjects)){
                    continue;
                }
                for (DynamicObject rowAffair : dynamicObjects) {
                    // Unlike isExistSmallNumBill, this does not require the other number to be
                    // positive, so a syncing bill numbered 0 also causes removal.
                    if (rowAffair.getInt("executenum") < executeNum) {
                        LOG.info("checkIsExistMoreSmallNumAffairsAndDelete needDeleteAffairsId:{}", appRemAffair.getPkValue());
                        needDeleteAffairs.add(appRemAffair);
                        break;
                    }
                }
            }
        }
        needEffectAffairsBills.removeAll(needDeleteAffairs);
    }

    /**
     * True only for ACTION_APPREM bills that have rposition and the same appoint and removal
     * department. In addition, pattern "0" needs equal standard position ids, or pattern "2" needs
     * equal job ids. For example, department 5 on both sides, pattern "2" and job 9 on both sides
     * gives true.
     */
    private boolean isSameStPostionOrSameJobAndDepartmentWithAppRemAffairs(DynamicObject appRemAffair) {
        if (ObjectUtils.isEmpty(appRemAffair)){
            return false;
        }

        String posType = appRemAffair.getString("apostpattern");

        // Reads adepartment and rdepartment directly, so both must be set once the first two
        // checks pass.
        if (AppRemChgActionEnum.ACTION_APPREM.getChgActionId() != appRemAffair.getLong("affaction.id")
                || HRObjectUtils.isEmpty(appRemAffair.getDynamicObject("rposition"))
                || appRemAffair.getDynamicObject("adepartment").getLong("id") != appRemAffair.getDynamicObject("rdepartment").getLong("id")) {
            return false;
        }

        // && binds tighter than ||, so the two pattern tests are separate alternatives.
        return HRStringUtils.equals(posType, "0") && appRemAffair.getLong("astposition.id") == appRemAffair.getLong("rstposition.id")
                || HRStringUtils.equals(posType, "2") && appRemAffair.getLong("ajob.id") == appRemAffair.getLong("rjob.id");
    }

    /**
     * True only when the action id is one of ACTION_APP_SEPARATE, ACTION_APPREM_SEPARATE or
     * ACTION_REM_SEPARATE; a null bill gives false.
     */
    public boolean isSeparateScheme(DynamicObject appRemAffair) {
        if (ObjectUtils.isEmpty(appRemAffair)) {
            return false;
        }
        if (AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id") &&
                AppRemChgActionEnum.ACTION_APPREM_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id") &&
                AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId() != appRemAffair.getLong("affaction.id")) {
            LOG.info("isSeparateScheme false");
            return false;
        }
        LOG.info("isSeparateScheme true");
        return true;
    }

    /**
     * Returns true when no bill has a validstatus other than "1" and "2" together with
     * rappointtype 0. When the list is non-empty, the bill's appointid must also be in it. An
     * empty list drops the appointid condition, so all bills are checked.
     */
    public boolean queryAppremAffairsByRemRegId(List<Long> collect) {
        QFilter qFilter = new QFilter("validstatus", "!=", "1").and("validstatus", "!=", "2");
        QFilter filter2 = new QFilter("rappointtype", "=", 0L);
        if (!collect.isEmpty()) {
            qFilter = qFilter.and("appointid", "in", collect);
        }
        DynamicObject[] query = serviceHelper.query(qFilter.and(filter2).toArray());
        return ArrayUtils.isEmpty(query);
    }
}
