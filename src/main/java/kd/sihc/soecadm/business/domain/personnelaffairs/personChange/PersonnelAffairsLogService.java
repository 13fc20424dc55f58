/*
 * Writes and reads rows of the soecadm_peraffairsinfo entity, the personnel-affairs log, through
 * one shared HRBaseServiceHelper. To add entries, a caller builds PersonnelAffairsLogInfo objects,
 * often with setPerAffLogInfoByBill from a bill and an operation type, turns them into rows with
 * getPersonnelAffairsLogDOs, and passes the rows to save; savePersonnelAffairsLogByInfo does both
 * steps for one entry. Existing rows are found by bill id and operation type and written back with
 * updatePersonnelAffairsLog. All members are static and hold no state beyond the helper and the
 * logger.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonnelAffairsLogService {

    private static final HRBaseServiceHelper AFFAIRS_LOG_HELPER = new HRBaseServiceHelper("soecadm_peraffairsinfo");

    private static final Log log = LogFactory.getLog(PersonnelAffairsLogService.class);

    public PersonnelAffairsLogService() {
    }

    /**
     * Returns size new, unsaved rows of the log entity built by the helper; a size of 0 gives an
     * empty list.
     */
    public static List<DynamicObject> generatorEmptyObjs(int size) {
        List<DynamicObject> emptyReviewObjects = Lists.newArrayListWithExpectedSize(size);

        for(int i = 0; i < size; ++i) {
            emptyReviewObjects.add(AFFAIRS_LOG_HELPER.generateEmptyDynamicObject());
        }

        return emptyReviewObjects;
    }

    /**
     * Saves all rows in one call by turning the list into an array.
     */
    public static void save(List<DynamicObject> PersonnelAffairsLogDOs){
        AFFAIRS_LOG_HELPER.save(PersonnelAffairsLogDOs.toArray(new DynamicObject[0]));
    }

    /**
     * Builds a single row with a freshly generated id and saves it at once.
     */
    public static void savePersonnelAffairsLogByInfo(PersonnelAffairsLogInfo perAffairsLogInfo){
        List<DynamicObject> personnelAffairsLogDOs=getPersonnelAffairsLogByOneLogInfo(perAffairsLogInfo);
        save(personnelAffairsLogDOs);
    }

    /*
     * @return  DynamicObject
     * @description: 根据单据ID和人员事务操作类型，获取人员事务管理日志分录
     */
    public static DynamicObject getPersonnelAffairsLog(Long affbillid,String operation){
        // Both filters must match, so the lookup keys on the pair of bill id and operation type;
        // operation must be the same text stored in operatetype, such as the enum value "1020".
        DynamicObject personnelAffairsLog = AFFAIRS_LOG_HELPER
                .queryOne("id,affbillid,affbillno,person,affaction,operatetype,affstatus,description,affairsinfo_tag",
                        new QFilter[]{new QFilter("affbillid", "=", affbillid), new QFilter("operatetype", "=", operation)});
        return personnelAffairsLog;
    }

    public static void updatePersonnelAffairsLog(DynamicObject perAffLog){
        // Writes back a row fetched earlier, e.g. by getPersonnelAffairsLog, after the caller has
        // changed its fields.
        AFFAIRS_LOG_HELPER.updateOne(perAffLog);
    }

    public static List<DynamicObject> getPersonnelAffairsLogDOs(List<PersonnelAffairsLogInfo> personnelAffairsLogInfos){
        log.info("PersonnelAffairsLogService->getPersonnelAffairsLogDOs start param :{}", personnelAffairsLogInfos);
        // One empty row and one generated id per info, so row i, id i and info i stay aligned by
        // position.
        List<DynamicObject> personnelAffairsLogInfoDOs = generatorEmptyObjs(personnelAffairsLogInfos.size());
        // Ids are generated in one batch for the entity before saving, so each row already has its
        // primary key when save is called.
        long[] personnelAffairsLogIds = ORM.create().genLongIds("soecadm_peraffairsinfo",personnelAffairsLogInfoDOs.size());
        int i = 0;
        for(DynamicObject personnelAffairsDo : personnelAffairsLogInfoDOs){
            try {
                personnelAffairsDo.set("enable", "1");
                personnelAffairsDo.set("id", personnelAffairsLogIds[i]);
                personnelAffairsDo.set("affbillid", personnelAffairsLogInfos.get(i).getAffBillId());
                personnelAffairsDo.set("affbillno", personnelAffairsLogInfos.get(i).getAffBillNo());
                personnelAffairsDo.set("person", personnelAffairsLogInfos.get(i).getPersonId());
                personnelAffairsDo.set("affaction", personnelAffairsLogInfos.get(i).getAffAction());
                personnelAffairsDo.set("operatetype", personnelAffairsLogInfos.get(i).getOperateType());
                personnelAffairsDo.set("affstatus", personnelAffairsLogInfos.get(i).getAffStatus());
                personnelAffairsDo.set("affairsinfo_tag", personnelAffairsLogInfos.get(i).getAffairsinfo());
                personnelAffairsDo.set("apprembillid",personnelAffairsLogInfos.get(i).getAppRemBillId());
                personnelAffairsDo.set("appbillid",personnelAffairsLogInfos.get(i).getAppBillId());
                personnelAffairsDo.set("rembillid",personnelAffairsLogInfos.get(i).getRemBillId());
                // The index advances only after every field of row i is set; a failure on any
                // field is logged and rethrown, so no partly filled list is returned.
                i++;
            }catch (Exception e){
                log.info("PersonnelAffairsLogService->getPersonnelAffairsLogDOs error :{}",e.toString());
                throw e;
            }
        }
        log.info("PersonnelAffairsLogService->getPersonnelAffairsLogDOs end");
        return personnelAffairsLogInfoDOs;
    }

    public static List<DynamicObject> getPersonnelAffairsLogByOneLogInfo(PersonnelAffairsLogInfo perAffairsLogInfo){
        List<PersonnelAffairsLogInfo> personnelAffairsLogInfos = new ArrayList<>(1);
        personnelAffairsLogInfos.add(perAffairsLogInfo);
        return getPersonnelAffairsLogDOs(personnelAffairsLogInfos);
    }

    public static String getAffActionByBillAppremtype(String appremtype){
        String affAction="";
        return  affAction;
    }

    /**
     * 将档案任免记录单中的数据封装到人员事务日志信息dto中
     */
    public static PersonnelAffairsLogInfo setPerAffLogInfoByBill(DynamicObject appRemAffBill, PersonChangeOperateTypeEnum operateTypeEnum){
        // Copies the bill's id, number, person, action name and three related bill ids; affStatus
        // and affairsinfo are left null for the caller to set. The operation type is stored as the
        // enum's integer in text, e.g. OPERATE_TYPE_PERSON_CHANGE_CREATE gives "1010".
        PersonnelAffairsLogInfo perAffLogInfo = new PersonnelAffairsLogInfo();
        perAffLogInfo.setAffBillId(appRemAffBill.getLong("id"));
        perAffLogInfo.setAffBillNo(appRemAffBill.getString("billNo"));
        perAffLogInfo.setPersonId(appRemAffBill.getLong("hrperson.id"));
        perAffLogInfo.setOperateType(operateTypeEnum.getValue().toString());
        String affactionName = appRemAffBill.getString("affaction.name");
        perAffLogInfo.setAffAction(affactionName);
        perAffLogInfo.setAppRemBillId(appRemAffBill.getLong("appremregid"));
        perAffLogInfo.setAppBillId(appRemAffBill.getLong("appointid"));
        // The bill's rppointid field becomes remBillId.
        perAffLogInfo.setRemBillId(appRemAffBill.getLong("rppointid"));
        return perAffLogInfo;
    }

}
