/*
 * Builds and saves one new motion pre-registration record of entity "soecadm_motionpre" from a
 * caller-supplied map of field values, and returns a ResultBuilder result map instead of throwing.
 * createNewMotionPreDynamicObject checks the required keys and looks up the company of each admin
 * org in the "adminorg" map. It then has createDynamicObject copy every map key that matches a
 * header property. Entry rows come next, chosen by motiontype: type "1" fills appointment rows
 * from position, job, stposition or cadre-category maps through initAppointEntry and
 * setEntryValue, and type "2" fills removal rows from an employee list through initRemoveEntry.
 * Every appointment or removal row is written twice, once to the main entry and once to a meeting
 * entry whose fields carry an "m" prefix, with the same key and seq. The finished object is saved
 * through the "save" operation.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.maprel.MapRelConstants;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.formservice.apprempre.MotionPreService;
import kd.sihc.soecadm.business.helper.ResultBuilder;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * Holds no per-call state: all fields are static final service handles and constant map keys, so
 * one instance can serve concurrent calls.
 */
public class MotionPreExternalService {

    private static final Log LOG = LogFactory.getLog(MotionPreExternalService.class);
    /**
     * 任免服务
     */
    private static final AppRemPersonExternalService APPREM_PERSON_EXTERNALSERVICE = ServiceFactory.getService(AppRemPersonExternalService.class);
    /**
     * Used only to sort each employee's position relations in initRemoveEntry before they are
     * filtered.
     */
    private static final AppRemRegFormService APPREMREG_FORMSERVICE = ServiceFactory.getService(AppRemRegFormService.class);
    private static final MotionPreService MOTIONPRE_SERVICE = ServiceFactory.getService(MotionPreService.class);

    /**
     * SERVICE
     */
    private static final HRBaseServiceHelper SERVICE_ADMINORGHR = new HRBaseServiceHelper("haos_adminorghr");
    /**
     * Lookup helpers keyed by entity id; setEntryValue queries them with an "id =" filter for row
     * names, and the admin-org helper supplies companies.
     */
    private static final HRBaseServiceHelper SERVICE_POSITIONHR = new HRBaseServiceHelper("hbpm_positionhr");
    private static final HRBaseServiceHelper SERVICE_CADRECATEGORY = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper SERVICE_STPOSITION = new HRBaseServiceHelper("hbpm_stposition");
    private static final HRBaseServiceHelper SERVICE_JOBHR = new HRBaseServiceHelper("hbjm_jobhr");

    /**
     * Keys of the input map. Each *map value is a Map from a position, job, stposition or
     * cadre-category id to a list of employee ids for that row.
     */
    private static final String POSITION_MAP = "positionmap";
    private static final String JOB_MAP = "jobmap";
    private static final String STPOSITION_MAP = "stpositionmap";
    private static final String CADRECATEGORY_MAP = "cadrecategorymap";
    /**
     * Under this key the map goes from job or stposition id to admin org id; its values are also
     * the ids used for the company query.
     */
    private static final String ADMIN_ORG = "adminorg";
    /**
     * Under this key is a List of employee ids, read only when motiontype is "2".
     */
    private static final String REM_EMPLOYEE_LIST = "rememployeelist";

    /**
     * 新增“任免申请登记”动态实体
     *
     * @param motionPreMap
     * @return
     */
    public Map<String, Object> createNewMotionPreDynamicObject(Map<String, Object> motionPreMap) {

        // A null or empty input fails at once, before any query or object creation.
        if (HRMapUtils.isEmpty(motionPreMap)) {
            return ResultBuilder.failed(null, "the motionPreMap is null").get();
        }
        try {
            // Wrong value types, such as an Integer org, throw ClassCastException here; the catch
            // at the end turns it into a failed result.
            Long orgId = (Long) motionPreMap.get("org");
            String motionType = (String) motionPreMap.get("motiontype");
            String motionMethod = (String) motionPreMap.get("motionmethod");
            // isLongNull treats 0 like null, so an org id of 0 counts as missing.
            if (isLongNull(orgId) || HRStringUtils.isEmpty(motionType) || HRStringUtils.isEmpty(motionMethod)) {
                return ResultBuilder.failed(null, "one or more must input field is null").get();
            }

            /**
             * 根据管理组织获取公司
             */
            Map<Long, Object> orgCompany = new HashMap<>(16);
            // Companies are queried by the admin org ids, the values of the adminorg map. An absent or
            // empty map leaves orgCompany empty, and any company lookup from it then gives null.
            if (motionPreMap.get("adminorg") != null && !HRMapUtils.isEmpty((Map<Long, List<Long>>) motionPreMap.get("adminorg"))) {
                // Only the map values, the admin org ids, go into the filter; the keys are job or
                // stposition ids and are read later in setEntryValue.
                QFilter qFilter = new QFilter("id", "in", ((Map<Long, Object>) motionPreMap.get("adminorg")).values());
                DynamicObject[] adminOrgHr = SERVICE_ADMINORGHR.query("id,company", qFilter.toArray());
                if (!HRArrayUtils.isEmpty(adminOrgHr)) {
                    for (DynamicObject dyn : adminOrgHr) {
                        // The company value is stored as returned by the query and later set
                        // unchanged into the company fields of entry rows.
                        orgCompany.put(dyn.getLong("id"), dyn.get("company"));
                    }
                }
            }

            // 实体创建
            DynamicObject dynamicObject = createDynamicObject(motionPreMap);

            /**
             * 分录赋值
             */
            if (HRStringUtils.equals("1", motionType)) {
                // Method "1" takes all three of the position, job and stposition maps; method "0"
                // takes only the cadre-category map.
                if (HRStringUtils.equals("1", motionMethod)) {
                    //选定范围内所有的干部
                    initAppEntryWithPositionOrJob(dynamicObject, motionPreMap, orgCompany);
                } else if (HRStringUtils.equals("0", motionMethod)) {
                    //选定干部类别
                    if (motionPreMap.get(CADRECATEGORY_MAP) != null && !HRMapUtils.isEmpty((Map<Long, List<Long>>) motionPreMap.get(CADRECATEGORY_MAP))) {
                        Map<Long, List<Long>> cadreCategory = (Map<Long, List<Long>>) motionPreMap.get(CADRECATEGORY_MAP);
                        // At most one cadre category is allowed. A map with keys 5 and 6 fails
                        // here, while a missing or empty map is skipped and the record is saved
                        // with no appointment rows.
                        if (cadreCategory.size() > 1) {
                            return ResultBuilder.failed(null, "the field cadrecategorymap size is more than 1.").get();
                        }
                        initAppointEntry(dynamicObject, motionPreMap, cadreCategory, "cadrecategory", orgCompany);
                    }
                } else {
                    return ResultBuilder.failed(null, "the field motionmethod value is wrong, 0 or 1 is right!").get();
                }

            } else if (HRStringUtils.equals("2", motionType)) {
                //任免岗位空缺（职务空缺）
                if (motionPreMap.get(REM_EMPLOYEE_LIST) != null && !CollectionUtils.isEmpty((List<Long>) motionPreMap.get(REM_EMPLOYEE_LIST))) {
                    // A missing or empty employee list is not an error; the record is then saved
                    // without removal rows.
                    initRemoveEntry(dynamicObject, (List<Long>) motionPreMap.get(REM_EMPLOYEE_LIST));
                }
            } else {
                return ResultBuilder.failed(null, "the field motiontype value is wrong, 1 or 2 is right!").get();
            }

            // The "updateModifyDate" variable is passed as "false" to the save operation, which
            // runs the registered save validations for the entity.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("updateModifyDate", "false");
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "soecadm_motionpre", new DynamicObject[]{dynamicObject}, operateOption);

            // A null operation result counts as a failure, and its message is replaced by "save
            // return is null".
            if (operationResult != null && operationResult.isSuccess()) {
                LOG.info("createNewMotionPreDynamicObject save success :{}", operationResult.getMessage());
                return ResultBuilder.success(operationResult).get();
            } else {
                String errorInfo = operationResult != null ? operationResult.getMessage() : "save return is null";
                LOG.info("createNewMotionPreDynamicObject save fail :{}", errorInfo);
                return ResultBuilder.failed(null, errorInfo).get();
            }
        } catch (Exception exception) {
            // Any runtime failure, from casts, queries or the external person service, ends here
            // and only its message reaches the caller.
            LOG.error("createNewMotionPreDynamicObject occur exception : ", exception);
            return ResultBuilder.failed(null, exception.getMessage()).get();
        }
    }

    /**
     * 判断对象id是否为空
     *
     * @param ojectId
     * @return
     */
    private boolean isLongNull(Long ojectId) {
        // Returns true for both null and 0.
        return ojectId == null || ojectId == 0;
    }

    /**
     * 判断属性不需要单独处理
     */
    private boolean canDirectAssign(IDataEntityProperty property) {
        // Entries are filled by dedicated methods, while multilingual text and multi-select
        // basedata need typed handling, so only other properties take a plain set.
        return !(property instanceof EntryProp) && !(property instanceof MuliLangTextProp) && !(property instanceof MulQueryProp);
    }

    /**
     * 创建“任免申请登记”新增实体
     *
     * @param motionPreMap
     * @return
     */
    private DynamicObject createDynamicObject(Map<String, Object> motionPreMap) {
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create("soecadm_motionpre");
        // Starts from an empty object of the entity type; the fixed status values below are set on
        // it.
        DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
        //初始化默认值、
        //单据状态
        dynamicObject.set("billstatus", "A");
        //审核状态
        dynamicObject.set("auditstatus", "A");
        //状态
        dynamicObject.set("motionstatus", "A");
        // 创建人
        DynamicObject bosUser = CommonRepository.selectById(MapRelConstants.ADMINISTRATOR_ID, "bos_user");
        // A "modifier" value fills creator, modifier and auditor alike; otherwise all three are
        // set to the administrator user loaded just above.
        if (motionPreMap.get("modifier") != null) {
            dynamicObject.set("creator", motionPreMap.get("modifier"));
            dynamicObject.set("modifier", motionPreMap.get("modifier"));
            dynamicObject.set("auditor", motionPreMap.get("modifier"));
        } else {
            dynamicObject.set("creator", bosUser);
            dynamicObject.set("modifier", bosUser);
            dynamicObject.set("auditor", bosUser);
        }
        //除了分录外，以外其他字段处理
        motionPreMap.forEach((key, value) -> {
            // Keys with no matching property are ignored, for example the *map, adminorg and
            // rememployeelist keys, unless the entity happens to declare such a property.
            if (dynamicObject.getDynamicObjectType().getProperties().containsKey(key)) {
                IDataEntityProperty property = dynamicObject.getDynamicObjectType().getProperties().get(key);
                if (canDirectAssign(property)) {
                    dynamicObject.set(key, value);
                } else if (property instanceof MuliLangTextProp) {
                    // Writes the String value into the locale value object already present on the
                    // field, instead of replacing the field.
                    Object muliLang = dynamicObject.get(key);
                    ((OrmLocaleValue) muliLang).setLocaleValue((String) value);
                } else if (property instanceof MulQueryProp) {
                    //多选基础资料
                    MulBasedataDynamicObjectCollection mulDynamicObjects = (MulBasedataDynamicObjectCollection) dynamicObject.get(key);
                    // The value must be a List of basedata ids. Each id becomes one row with
                    // fbasedataid_id, added after any rows already in the collection; an empty
                    // list changes nothing.
                    if (value instanceof List) {
                        List<Long> mulList = (List<Long>) value;
                        if (!CollectionUtils.isEmpty(mulList)) {
                            mulList.forEach(mulId -> {
                                DynamicObject newParticipant = new DynamicObject(mulDynamicObjects.getDynamicObjectType());
                                newParticipant.set("fbasedataid_id", mulId);
                                mulDynamicObjects.add(newParticipant);
                            });
                            dynamicObject.set(key, mulDynamicObjects);
                        }
                    } else {
                        // A non-List value only logs the error, and the field keeps its current
                        // content.
                        LOG.error("this field {} MulBasedataDynamicObjectCollection need value is wrong!", key);
                    }
                }
            }
        });
        return dynamicObject;
    }

    /**
     * 选定的范围内所有干部
     *
     * @param dynamicObject
     * @param motionPreMap
     * @param orgCompany
     */
    private void initAppEntryWithPositionOrJob(DynamicObject dynamicObject, Map<String, Object> motionPreMap, Map<Long, Object> orgCompany) {
        //岗位分录
        if (motionPreMap.get(POSITION_MAP) != null && !HRMapUtils.isEmpty((Map<Long, List<Long>>) motionPreMap.get(POSITION_MAP))) {
            // The three maps are handled independently, and each call appends its rows to the same
            // two entry collections.
            initAppointEntry(dynamicObject, motionPreMap, (Map<Long, List<Long>>) motionPreMap.get(POSITION_MAP), "position", orgCompany);
        }
        //职务分录
        if (motionPreMap.get(JOB_MAP) != null && !HRMapUtils.isEmpty((Map<Long, List<Long>>) motionPreMap.get(JOB_MAP))) {
            initAppointEntry(dynamicObject, motionPreMap, (Map<Long, List<Long>>) motionPreMap.get(JOB_MAP), "job", orgCompany);
        }
        // 行政职务
        if (motionPreMap.get(STPOSITION_MAP) != null && !HRMapUtils.isEmpty((Map<Long, List<Long>>) motionPreMap.get(STPOSITION_MAP))) {
            initAppointEntry(dynamicObject, motionPreMap, (Map<Long, List<Long>>) motionPreMap.get(STPOSITION_MAP), "stposition", orgCompany);
        }
    }

    /**
     * 岗位/职务/干部类别分录
     *
     * @param dynamicObject     DynamicObject
     * @param motionPreMap      Map<String, Object>
     * @param postionMap        Map<Long, List < Long>>
     * @param postionJobField   String
     * @param orgCompany        Map<Long, Object>
     */
    private void initAppointEntry(DynamicObject dynamicObject, Map<String, Object> motionPreMap, Map<Long, List<Long>> postionMap, String postionJobField, Map<Long, Object> orgCompany) {
        //拟任免
        DynamicObjectCollection soecadm_motionpjcard = dynamicObject.getDynamicObjectCollection("soecadm_motionpjcard");
        //会议
        DynamicObjectCollection soecadm_mmotionpjcard = dynamicObject.getDynamicObjectCollection("soecadm_motmeetpjcard");
        //行序号
        AtomicInteger seqPosition = new AtomicInteger();
        // Rows follow the iteration order of the supplied map implementation.
        postionMap.forEach((key, value) -> {
            //拟任免
            DynamicObject motionpjcard = new DynamicObject(soecadm_motionpjcard.getDynamicObjectType());
            //会议
            DynamicObject mMotionpjcard = new DynamicObject(soecadm_mmotionpjcard.getDynamicObjectType());
            // 岗位/职务
            motionpjcard.set(postionJobField, key);
            // With three keys the rows get seq 0, 1 and 2, and the meeting row built alongside
            // each one gets the same number.
            motionpjcard.set("seq", seqPosition.get());
            //会议
            String meetEntryFieldName = getMeetEntryFieldName(postionJobField);
            mMotionpjcard.set(meetEntryFieldName, key);
            mMotionpjcard.set("seq", seqPosition.get());
            // Fills name, type mode and, where available, admin org and company on both rows.
            setEntryValue(motionPreMap, postionJobField, orgCompany, key, motionpjcard, mMotionpjcard);
            // 添加
            soecadm_motionpjcard.add(motionpjcard);
            soecadm_mmotionpjcard.add(mMotionpjcard);
            // The sub-entry collections belong to the rows just created, so the person rows added
            // below hang under this position, job or category.
            DynamicObjectCollection mpsubentryCollection = motionpjcard.getDynamicObjectCollection("mpsubentry");
            DynamicObjectCollection mMpsubentryCollection = mMotionpjcard.getDynamicObjectCollection("mmeetpsubentry");
            //关联人员
            if (CollectionUtils.isNotEmpty(value)) {
                LOG.info("position id:{} employeeIds:{}", key, value);
                // Turns employee ids into appointment person ids, which are saved or updated by
                // the external service; those ids, not the employee ids, are stored in the
                // sub-entries.
                List<Long> appremPersonIds = APPREM_PERSON_EXTERNALSERVICE.saveOrUpdateByEmployees(value);
                LOG.info("position id:{} appremPersonIds:{}", key, appremPersonIds);
                AtomicInteger seqPerson = new AtomicInteger();
                //关联人员
                if (CollectionUtils.isNotEmpty(appremPersonIds)) {
                    appremPersonIds.forEach(personId -> {
                        DynamicObject mpsubentry = new DynamicObject(mpsubentryCollection.getDynamicObjectType());
                        mpsubentry.set("appremperson", personId);
                        // The main and meeting sub-rows share one counter, so each person has the
                        // same seq in both.
                        mpsubentry.set("seq", seqPerson.get());
                        mpsubentryCollection.add(mpsubentry);
                        DynamicObject mMpsubentry = new DynamicObject(mMpsubentryCollection.getDynamicObjectType());
                        mMpsubentry.set("mappremperson", personId);
                        mMpsubentry.set("seq", seqPerson.get());
                        mMpsubentryCollection.add(mMpsubentry);
                        seqPerson.getAndIncrement();
                    });
                }
            }
            // Advances even when a row has no employees, so seq stays aligned with the row index.
            seqPosition.getAndIncrement();
        });
    }

    /**
     * 获取会议分录上的字段名
     *
     * @param postionJobField String
     * @return String
     */
    private String getMeetEntryFieldName(String postionJobField) {
        // Covers exactly the four field names that callers pass in.
        if (HRStringUtils.equals(postionJobField, "position")) {
            return "mposition";
        } else if (HRStringUtils.equals(postionJobField, "job")) {
            return "mjob";
        } else if (HRStringUtils.equals(postionJobField, "stposition")) {
            return "mstposition";
        } else if (HRStringUtils.equals(postionJobField, "cadrecategory")) {
            return "mcadrecategory";
        }
        return "";
    }

    /**
     * 任免岗位空缺
     *
     * @param dynamicObject  DynamicObject
     * @param remEmployeeList List<Long>
     */
    private void initRemoveEntry(DynamicObject dynamicObject, List<Long> remEmployeeList) {
        List<Map<String, Object>> allEmpposrelList = new ArrayList<>(10);
        //取所有人员信息
        Map<Long, List<Map<String, Object>>> empposorgrelMaps = PersonDomainService.getEmpposorgrelMaps(remEmployeeList);
        if (HRMapUtils.isEmpty(empposorgrelMaps)) {
            return;
        }
        for (Map.Entry<Long, List<Map<String, Object>>> entry : empposorgrelMaps.entrySet()) {
            //人员信息List排序
            List<Map<String, Object>> listEmpposorgrels = APPREMREG_FORMSERVICE.empSorted(entry.getValue());
            if (CollectionUtils.isEmpty(listEmpposorgrels)) {
                continue;
            }
            List<Long> posTypeIdList = new ArrayList<>(10);
            for (Map<String, Object> listEmpposorgrel : listEmpposorgrels) {
                // Position type ids are collected for the getPosType lookup below.
                Long posTypeId = (Long) listEmpposorgrel.get("postype_id");
                posTypeIdList.add(posTypeId);
            }
            List<Long> empposrelIds = listEmpposorgrels.stream().map(rel -> (Long) rel.get("id")).collect(Collectors.toList());
            //在任免关联表中获取数据
            DynamicObject[] appRemRels = AppRemHRPIService.getAppRemRelByEmpposrelIds(empposrelIds);
            List<Long> existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("empposrel.id")).collect(Collectors.toList());
            List<Long> posTypes = PersonDomainService.getPosType(posTypeIdList);
            // A group with no such relation adds nothing, although getPosType has already been
            // called for it.
            if (CollectionUtils.isEmpty(existIds)) {
                continue;
            }
            // Keeps only relations that have an appointment relation and whose postype_id is in
            // posTypes. For example, relations 10 (type 1) and 11 (type 2), with both in existIds
            // and posTypes [1], keep only 10.
            List<Map<String, Object>> empposrelList = listEmpposorgrels.stream()
                    .filter(rel -> existIds.contains(rel.get("id")))
                    .filter(rel -> posTypes.contains(rel.get("postype_id"))).collect(Collectors.toList());
            allEmpposrelList.addAll(empposrelList);
        }
        // If no relation passes the filters, no removal entry is touched.
        if (CollectionUtils.isEmpty(allEmpposrelList)) {
            return;
        }
        DynamicObjectCollection motionREntry = dynamicObject.getDynamicObjectCollection("motionrentry");
        DynamicObjectCollection mMotionREntry = dynamicObject.getDynamicObjectCollection("mmotionrentry");
        AtomicInteger seqEml = new AtomicInteger();
        // Each kept relation becomes one main row and one meeting row with the same seq, each with
        // the removal flag "1".
        allEmpposrelList.forEach(empposrel -> {
            DynamicObject motionRDyn = new DynamicObject(motionREntry.getDynamicObjectType());
            DynamicObject motionMRDyn = new DynamicObject(mMotionREntry.getDynamicObjectType());
            motionRDyn.set("empposrel", empposrel.get("id"));
            motionRDyn.set("seq", seqEml.get());
            motionRDyn.set("isremjob", "1");
            motionMRDyn.set("mempposrel", empposrel.get("id"));
            motionMRDyn.set("seq", seqEml.get());
            motionMRDyn.set("misremjob", "1");
            motionREntry.add(motionRDyn);
            mMotionREntry.add(motionMRDyn);
            seqEml.getAndIncrement();
        });
    }

    /**
     * 关于分录值的设置
     * @param motionPreMap       Map<String, Object>
     * @param postionJobField    String
     * @param orgCompany         Map<Long, Object>
     * @param key                Long
     * @param motionpjcard       DynamicObject
     * @param mMotionpjcard      DynamicObject
     */
    private void setEntryValue(Map<String, Object> motionPreMap, String postionJobField, Map<Long, Object> orgCompany, Long key, DynamicObject motionpjcard, DynamicObject mMotionpjcard) {
        // The same id filter serves whichever lookup the branch below runs.
        QFilter qFilter = new QFilter("id", "=", key);
        /**
         * 设置名称/管理组织/公司
         */
        if ("job".equals(postionJobField) || "stposition".equals(postionJobField)) {
            if ("job".equals(postionJobField)) {
                DynamicObject job = SERVICE_JOBHR.queryOne("name", qFilter.toArray());
                // A missing record leaves the name as an empty string rather than failing.
                String jobName = job != null ? job.getString("name") : "";
                // Type mode codes set by this method: stposition "0", position "1", job "2", cadre
                // category "3".
                motionpjcard.set("motiontypemode", "2");
                mMotionpjcard.set("mmotiontypemode", "2");
                motionpjcard.set("meetpjcardname", jobName);
                mMotionpjcard.set("mmeetpjcardname", jobName);
            } else {
                //行政职务
                DynamicObject stPotion = SERVICE_STPOSITION.queryOne("name", qFilter.toArray());
                String stPotionName = stPotion != null ? stPotion.getString("name") : "";
                motionpjcard.set("motiontypemode", "0");
                mMotionpjcard.set("mmotiontypemode", "0");
                motionpjcard.set("meetpjcardname", stPotionName);
                mMotionpjcard.set("mmeetpjcardname", stPotionName);
            }
            // A key absent from the adminorg map leaves admin org and company unset; company is
            // null when that admin org was not returned by the earlier company query.
            if (motionPreMap.get(ADMIN_ORG) != null && ((Map<Long, Object>) motionPreMap.get(ADMIN_ORG)).containsKey(key)) {
                Long adminOrgId = (Long) ((Map<Long, Object>) motionPreMap.get(ADMIN_ORG)).get(key);
                motionpjcard.set("adminorg", adminOrgId);
                motionpjcard.set("company", orgCompany.get(adminOrgId));
                mMotionpjcard.set("madminorg", adminOrgId);
                mMotionpjcard.set("mcompany", orgCompany.get(adminOrgId));
            }
        } else {
            // Positions ignore the adminorg map and take admin org, company and name from the
            // position record itself.
            if ("position".equals(postionJobField)) {
                motionpjcard.set("motiontypemode", "1");
                mMotionpjcard.set("mmotiontypemode", "1");
                // The full object is loaded rather than queried by field, so the
                // "adminorg.company" path can be read from it.
                DynamicObject potion = SERVICE_POSITIONHR.loadDynamicObject(qFilter.toArray());
                // When the position is not found, only the type mode is set on the two rows.
                if (!HRObjectUtils.isEmpty(potion)) {
                    motionpjcard.set("adminorg", potion.get("adminorg"));
                    motionpjcard.set("company", potion.get("adminorg.company"));
                    motionpjcard.set("meetpjcardname", potion.getString("name"));
                    mMotionpjcard.set("madminorg", potion.get("adminorg"));
                    mMotionpjcard.set("mcompany", potion.get("adminorg.company"));
                    mMotionpjcard.set("mmeetpjcardname", potion.getString("name"));
                }
            } else {
                //干部类别
                DynamicObject cadreCategory = SERVICE_CADRECATEGORY.queryOne("name", qFilter.toArray());
                String cadreCategoryName = cadreCategory != null ? cadreCategory.getString("name") : "";
                motionpjcard.set("motiontypemode", "3");
                mMotionpjcard.set("mmotiontypemode", "3");
                motionpjcard.set("meetpjcardname", cadreCategoryName);
                mMotionpjcard.set("mmeetpjcardname", cadreCategoryName);
            }
        }
    }

}
