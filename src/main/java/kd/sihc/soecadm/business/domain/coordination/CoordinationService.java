/*
 * Consumes one subscription log entry for a core-HR personnel change and brings
 * appointment/removal relations and cadre records in line with it. createExecute locks on the
 * message business object id, decodes the record id from the log, fetches the change detail and
 * branches on the change category. Quit applications, part-time ends, and the onboarding,
 * part-time apply and transfer categories each take their own handler. Those handlers load the
 * source bill and current-version HR entity rows through invokeHRMPService, update or create
 * relations, and send cadre and backup-cadre notices with an event source code per category. The
 * log is marked consumed only when the locked run reaches its end without returning early or
 * throwing.
 */
package kd.sihc.soecadm.business.domain.coordination;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.SubscribeLogApplicationService;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.common.enums.ChgModeEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.application.external.SoecsExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CoordinationService {

    private static final Log LOG = LogFactory.getLog(CoordinationService.class);

    /**
     * Fixed pool for coordination work, sized one above the available processors, e.g. 9 threads
     * on an 8-processor host; it is built once when the class loads and shared by all instances.
     */
    public static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("sihc_soecadm_coordinate", Runtime.getRuntime().availableProcessors() + 1);

    /**
     * Service handles are resolved once at class load and shared by every instance and every call.
     */
    private static final InnerCoordinateApplicationService INNER_COORDINATE_APPLICATION_SERVICE = ServiceFactory.getService(InnerCoordinateApplicationService.class);

    private static final AppRemApplicationService APPREM_APPLICATION_SERVICE = ServiceFactory.getService(AppRemApplicationService.class);

    private static final SihcIHRPIPersonService SIHCI_HRPIPERSON_SERVICE = ServiceFactory.getService(SihcIHRPIPersonService.class);

    /**
     * Change category ids as returned in chgCategoryId by the change-detail lookup; createExecute
     * and getEventSource compare them with equals, so a null category matches none of them.
     */
    private static final Long ONBRD_CATEGORYID = 1010L;

    private static final Long QUITAPPLY_CATEGORYID = 1020L;//htm_quitapplybasebill

    private static final Long PARTTIMEAPPLY_CATEGORYID = 1070L;

    private static final Long TRANSFERIN_CATEGORYID = 1050L;

    private static final Long TRANSFEROUT_CATEGORYID = 1060L;

    private static final Long PARTTIMEEND_CATEGORYID = 1100L; //hdm_parttimeendbill

    /**
     * Processes one subscription log row; msgcontent must be a Base64 serialized map holding
     * recordId, or the method throws before any data is changed.
     */
    public void createExecute(DynamicObject logDynamicObject) throws Exception {

        // Falls back to the msgcenterbo field when msgcenterbo_id reads 0; the resulting id keys
        // the distributed lock, so logs for the same business object are processed one at a time.
        Long msgCenterBoId = logDynamicObject.getLong("msgcenterbo_id");
        if (msgCenterBoId.equals(0L)) {
            msgCenterBoId = logDynamicObject.getLong("msgcenterbo");
        }

        // Waits up to 300,000 ms (five minutes) for the lock; if it is not obtained the whole body
        // is skipped and the log stays unconsumed, while try-with-resources still closes the lock.
        try (DLock lock = DLock.create(String.valueOf(msgCenterBoId))) {
            if (lock.tryLock(300 * 1000)) {
                LOG.info("CoordinationService Log number {} executing.", logDynamicObject.getString("number"));

                // The content is cast unchecked to Map<String, Long>; only its recordId entry is
                // read.
                Map<String, Long> result = (Map<String, Long>) SerializationUtils.deSerializeFromBase64(logDynamicObject.getString("msgcontent"));
                LOG.info("CoordinationService msgcontent {}", logDynamicObject.getString("msgcontent"));

                Long recordId = result.get("recordId");
                // A missing or zero record id aborts with an exception, which also leaves the log
                // unconsumed.
                if (recordId == null || recordId.equals(0L)) {
                    throw new Exception(ResManager.loadKDString("核心人力的事务变动ID为空或者为0，导致事务无法执行", "CoordinationService_1", "sihc-soecadm-business"));
                }
                // Remote call into the hr/hpfs person change service; the reply carries a success
                // flag and a data map with category, bill source, bill id, event id and a nested
                // data list of entity changes.
                Map<String, Object> changeAll = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService",
                        "getChgInfoDetailByRecordId", new Object[]{recordId});
                LOG.info("CoordinationService changeAll {}", changeAll);
                Boolean success = (Boolean) changeAll.get("success");
                // A failed lookup returns quietly, so updateConsumeMsgInfo is not reached and the
                // log stays unconsumed.
                if (!success) {
                    LOG.info("CoordinationService getChgInfoDetailByRecordId return fail");
                    return;
                }
                Map<String, Object> changeData = (Map<String, Object>) changeAll.get("data");
                // Category, bill source and bill id select the handler and its source bill;
                // eventId is only used on the quit path.
                Long chgCategoryId = (Long) changeData.get("chgCategoryId");
                String billSource = (String) changeData.get("billSource");
                Long billId = (Long) changeData.get("billId");

                Long eventId = (Long) changeData.get("eventId");
                // The nested list holds one map per changed HR entity, with the entity, chgmode,
                // idbefore and idafter keys that getHrPiEntityChg reads.
                List<Map<String, Object>> attendNeedChange = getAttendNeedChange(changeData);
                if (QUITAPPLY_CATEGORYID.equals(chgCategoryId)) {
                    quitApplySubscribeDeal(billSource, billId, attendNeedChange, eventId);
                } else if (PARTTIMEEND_CATEGORYID.equals(chgCategoryId)) {
                    // For a part-time end, the relation looked up is the one being invalidated,
                    // not a newly added one.
                    Map<String, Object> hrpiEmpposorgrel = getHrPiEntityChg(attendNeedChange, "hrpi_empposorgrel", ChgModeEnum.INVALID.getChgMode());
                    if (MapUtils.isEmpty(hrpiEmpposorgrel)) {
                        LOG.info("CoordinationService hdm_parttimeendbill hrpiEmpposorgrel is empty");
                        return;
                    }
                    partTimeEndSubscribeDeal(hrpiEmpposorgrel);
                } else {
                    // Other categories work from the newly added employee position relation; a
                    // category outside the four checked below passes this step and then only
                    // reaches the consume update.
                    Map<String, Object> hrpiEmpposorgrel = getHrPiEntityChg(attendNeedChange, "hrpi_empposorgrel", ChgModeEnum.ADD_NEW.getChgMode());
                    Map<String, Long> perInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(hrpiEmpposorgrel);
                    LOG.info("CoordinationService hrpiEmpposorgrel:{}", hrpiEmpposorgrel);
                    if (MapUtils.isEmpty(hrpiEmpposorgrel)) {
                        LOG.info("CoordinationService hrpiEmpposorgrel is empty");
                        return;
                    }
                    long cadreType = 0;
                    if (PARTTIMEAPPLY_CATEGORYID.equals(chgCategoryId) || TRANSFERIN_CATEGORYID.equals(chgCategoryId)
                            || TRANSFEROUT_CATEGORYID.equals(chgCategoryId) || ONBRD_CATEGORYID.equals(chgCategoryId)) {
                        // Loads the source bill by billId; only the first row of the result is
                        // read below.
                        List<Map<String, Object>> billSourceDynMaps = invokeHRMPService(billSource, billId, null);
                        if (CollectionUtils.isEmpty(billSourceDynMaps)) {
                            LOG.info("CoordinationService billSourceDynMaps is empty");
                            return;
                        }
                        // Onboarding continues only for bills flagged iscadre.
                        if (ONBRD_CATEGORYID.equals(chgCategoryId) && !(Boolean) billSourceDynMaps.get(0).get("iscadre")) {
                            LOG.info("CoordinationService isCadre is false");
                            return;
                        }
                        if (TRANSFERIN_CATEGORYID.equals(chgCategoryId) || TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
                            // Transfers first handle the invalidated side of the move, then match
                            // the new relation below.
                            transferRemoveDeal(attendNeedChange, chgCategoryId);
                        }
                        String dispbatchNum = (String) billSourceDynMaps.get(0).get("appdispatchnum");
                        LOG.info("CoordinationService dispbatchNum:{}", dispbatchNum);
                        // A zero appremoverel_id means the bill names no relation, so one is
                        // matched by dispatch number instead, or created for onboarding; either
                        // path yields the cadre category id, 0 when nothing matched.
                        long appRemOveRelId = (long) billSourceDynMaps.get(0).get("appremoverel_id");
                        if (appRemOveRelId != 0) {
                            cadreType = updateAppointRemoveRelWhenIDNotNull(hrpiEmpposorgrel, appRemOveRelId, chgCategoryId, perInfoWithHrpiEmpposorgrel);
                        } else {
                            cadreType = mateAppointRemoveRelDeal(hrpiEmpposorgrel, billSourceDynMaps, perInfoWithHrpiEmpposorgrel, dispbatchNum, chgCategoryId, billSource);
                        }
                        // transferNoticeBakCadre acts only for transfers; part-time apply gets no
                        // backup-cadre notice on this path.
                        transferNoticeBakCadre(perInfoWithHrpiEmpposorgrel, chgCategoryId, cadreType);
                    }
                }

                // Marks the log consumed; every early return above skips this.
                ServiceFactory.getService(SubscribeLogApplicationService.class).updateConsumeMsgInfo(logDynamicObject);
            }
        }
    }

    /**
     * 获取业务数据实体信息
     *
     * @param hrPiEntityName 需要查询的实体标识
     */
    public Map<String, Object> getHrPiEntityChg(List<Map<String, Object>> attendNeedChange, String hrPiEntityName, String chgMode) throws Exception {

        // Keeps the changes for the named entity, also requiring a matching chgmode when one is
        // given; an empty chgMode matches any mode.
        List<Map<String, Object>> personChange = attendNeedChange.stream()
                .filter(item -> {
                    String entity = (String) item.get("entity");
                    if (StringUtils.isEmpty(chgMode)) {
                        return hrPiEntityName.equals(entity);
                    } else {
                        return hrPiEntityName.equals(entity) && chgMode.equals(item.get("chgmode"));
                    }
                }).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(personChange)) {
            Map<String, Object> firstItem = personChange.get(0);
            String entityName = (String) firstItem.get("entity");
            // Only the first matching change is used; its business object id comes from idafter
            // when chgmode is "0" and from idbefore otherwise.
            Long boId = (Long) firstItem.get(getBoIdAttribute(firstItem));
            LOG.info("getHrPiEntityChg invokeHRMPService entityName:{} boId:{}", entityName, boId);
            List<Map<String, Object>> hrPiList = invokeHRMPService(entityName, null, boId);

            // Of all versions returned for that boId only current ones are kept; more than one
            // throws as a data error, and none yields null, the same as no matching change.
            List<Map<String, Object>> hrPiCurrentList = hrPiList.stream()
                    .filter(hr -> (boolean) hr.get("iscurrentversion"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(hrPiCurrentList)) {
                if (hrPiCurrentList.size() > 1) {
                    throw new Exception(ResManager.loadKDString("根据boId = {0} 查询核心人力{1}实体返回多条数据，数据错误，协同失败。", "CoordinationService_0", "sihc-soecadm-business", boId, entityName));
                }
                LOG.info("getHrPiEntityChg hrPiCurrentList.get(0) :{}", hrPiCurrentList.get(0));
                return hrPiCurrentList.get(0);
            }
        }

        return null;
    }

    /**
     * Picks which id field of a change entry names the business object; any chgmode other than
     * "0", null included, selects idbefore.
     */
    private String getBoIdAttribute(Map<String, Object> item) {
        if("0".equals(item.get("chgmode"))) {
            return "idafter";
        } else {
            return "idbefore";
        }
    }

    /**
     * Queries either by record id or by business object id; callers pass one and leave the other
     * null, e.g. (billSource, billId, null) for a bill and (entity, null, boId) for an HR entity.
     */
    public List<Map<String, Object>> invokeHRMPService(String entityName, Long id, Long boId) {
        return PersonExternalService.getPersonlistInfo(entityName, id, boId, null);
    }

    /**
     * Expects the change-detail data map and returns its nested data list unchecked; a null map or
     * a missing list throws, so later branches get a non-null list.
     */
    public List<Map<String, Object>> getAttendNeedChange(Map<String, Object> changContent) throws Exception {
        if (changContent == null) {
            throw new Exception(ResManager.loadKDString("核心人力返回的changContent为空，事务无法执行", "CoordinationService_2", "sihc-soecadm-business"));
        }
        if (changContent.get("data") == null) {
            throw new Exception(ResManager.loadKDString("核心人力返回的数据有误，事务无法执行", "CoordinationService_3", "sihc-soecadm-business"));
        }
        List<Map<String, Object>> attendNeedChange = (List<Map<String, Object>>) changContent.get("data");

        return attendNeedChange;
    }




    /**
     * Returns null for an empty bill list, otherwise the person and employee ids from the first
     * row.
     */
    private Map<String, Long> getPerInfoWithQuitApply(List<Map<String, Object>> htmQuitapplybasebill) {
        if (CollectionUtils.isEmpty(htmQuitapplybasebill)) {
            return null;
        }
        Map<String, Long> perInfo = new HashMap<>(16);
        perInfo.put("person_id", (Long) htmQuitapplybasebill.get(0).get("person_id"));
        perInfo.put("employee_id", (Long) htmQuitapplybasebill.get(0).get("employee_id"));
        return perInfo;
    }



    /**
     * Copies the four id fields the notification services take; returns null for a null or empty
     * relation.
     */
    private Map<String, Long> getPerInfoWithHrpiEmpposorgrel(Map<String, Object> hrpiEmpposorgrel) {
        if (MapUtils.isEmpty(hrpiEmpposorgrel)) {
            return null;
        }
        Map<String, Long> perInfo = new HashMap<>(16);
        perInfo.put("person_id", (Long) hrpiEmpposorgrel.get("person_id"));
        perInfo.put("employee_id", (Long) hrpiEmpposorgrel.get("employee_id"));
        perInfo.put("cmpemp_id", (Long) hrpiEmpposorgrel.get("cmpemp_id"));
        perInfo.put("depemp_id", (Long) hrpiEmpposorgrel.get("depemp_id"));
        return perInfo;
    }

    /**
     * Maps each known change category to the event source code passed to the consumer APIs; an
     * unknown category yields null.
     */
    private String getEventSource(Long chgCategoryId) {
        if (ONBRD_CATEGORYID.equals(chgCategoryId)) {
            return "1";
        } else if (QUITAPPLY_CATEGORYID.equals(chgCategoryId)) {
            return "5";
        } else if (PARTTIMEAPPLY_CATEGORYID.equals(chgCategoryId)) {
            return "8";
        } else if (TRANSFERIN_CATEGORYID.equals(chgCategoryId)) {
            return "7";
        } else if (TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
            return "6";
        } else if (PARTTIMEEND_CATEGORYID.equals(chgCategoryId)) {
            return "9";
        }
        return null;
    }

    /**
     * Loads the quit bill, terminates appointment/removal registration for the employee and sends
     * a backup-cadre notice; only when getIfEndStatus is true does it also disable the cadre
     * record, invalidate the employee's relations and send a removal notice.
     */
    private void quitApplySubscribeDeal(String billSource, Long billId, List<Map<String, Object>> attendNeedChange, Long eventId) throws Exception {
        List<Map<String, Object>> htmQuitapplybasebill = invokeHRMPService(billSource, billId, null);
        if (CollectionUtils.isEmpty(htmQuitapplybasebill)) {
            // No bill row means nothing is changed, yet the caller still marks the log consumed.
            return;
        }
        Long employeeId = (Long) htmQuitapplybasebill.get(0).get("employee_id");
        LOG.info("CoordinationService htm_quitapplybasebill employeeId:{}", employeeId);
        //终止报任
        ServiceFactory.getService(AppRemRegService.class).terminateAppRemWithEmployeeId(employeeId);
        //反推后备
        Map<String, Long> perInfoWithQuitApply = getPerInfoWithQuitApply(htmQuitapplybasebill);
        if(!MapUtils.isEmpty(perInfoWithQuitApply)) {
            // Backup-cadre notice with source "5" and cadre type 0.
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, "5", perInfoWithQuitApply, 0L);
        }
        //判断人员是否需要取消免职[人员为任免对象]
        Boolean ifEndStatus = ServiceFactory.getService(SoecsExternalService.class).getIfEndStatus();
        LOG.info("CoordinationService ifEndStatus:{},perInfoWithQuitApply:{}", ifEndStatus, perInfoWithQuitApply);
        if (ifEndStatus && !CollectionUtils.isEmpty(htmQuitapplybasebill)) {
            // Only the first returned cadre record is disabled.
            DynamicObject[] empCadreWithEmployeeId = SIHCI_HRPIPERSON_SERVICE.getNotValidEmpCadreWithEmployeeId(employeeId);
            if (!ArrayUtils.isEmpty(empCadreWithEmployeeId)) {
                LOG.info("CoordinationService empCadreWithEmployeeId.length:{}, empCadreWithEmployeeId id:{}", empCadreWithEmployeeId.length, empCadreWithEmployeeId[0].getPkValue());
                ServiceFactory.getService(EmpCadreDomainService.class).disableCadreOnlyModifyBusinessstatus(empCadreWithEmployeeId[0]);
            }
            //人员为任免对象员工，直接失效
            DynamicObject[] appointRemoveRelByEmployeeId = AppRemHRPIService.getAppointRemoveRelByPersonIdWithEmpposrelNotNull(employeeId);
            if (!ArrayUtils.isEmpty(appointRemoveRelByEmployeeId)) {
                LOG.info("CoordinationService appointRemoveRelByEmployeeId.length:{}", appointRemoveRelByEmployeeId.length);
                // quiteffectdate is read as a Timestamp and copied into a Date by its millisecond
                // value; the relations are disabled as of that date under this change's eventId.
                Timestamp quitEffectDate = (Timestamp) htmQuitapplybasebill.get(0).get("quiteffectdate");
                LOG.info("CoordinationService htm_quitapplybasebill quiteffectdate:{}", htmQuitapplybasebill.get(0).get("quiteffectdate"));
                APPREM_APPLICATION_SERVICE.disableAppointRemoveRel(appointRemoveRelByEmployeeId, new Date(quitEffectDate.getTime()), eventId);
            }
            //免职操作
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, "5", false, perInfoWithQuitApply);
        }
    }

    /**
     * Does nothing when no appointment/removal relation is tied to the invalidated relation's id;
     * otherwise it sends a backup-cadre notice, and a relation in business status "2" also gets
     * the employee's latest cadre recomputed and a cadre notice carrying whether that changed.
     */
    private void partTimeEndSubscribeDeal(Map<String, Object> hrpiEmpposorgrel) {
        LOG.info("CoordinationService hdm_parttimeendbill hrpiEmpposorgrel:{}", hrpiEmpposorgrel);
        Map<String, Long> perInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(hrpiEmpposorgrel);
        DynamicObject appointRemoveRelDynWithoutStatus = AppRemHRPIService.getAppointRemoveRelDynWithoutStatus((Long) hrpiEmpposorgrel.get("id"));
        if (appointRemoveRelDynWithoutStatus != null) {
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, "9", perInfoWithHrpiEmpposorgrel, 0L);
            String businessStatus = appointRemoveRelDynWithoutStatus.getString("businessstatus");
            if ("2".equals(businessStatus)) {
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre((Long) hrpiEmpposorgrel.get("employee_id"), (Long) hrpiEmpposorgrel.get("person_id"));
                INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, "9", isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            }
        }
    }

    /**
     * Updates the relation the bill already names and returns its cadre category id; when that id
     * no longer resolves, nothing is updated or sent and 0 is returned.
     */
    private long updateAppointRemoveRelWhenIDNotNull(Map<String, Object> hrpiEmpposorgrel, Long appRemOveRelId, Long chgCategoryId, Map<String, Long> perInfoWithHrpiEmpposorgrel) {
        DynamicObject appointRemoveRelDynWithId = SIHCI_HRPIPERSON_SERVICE.getAppointRemoveRelDynWithId(appRemOveRelId);
        if (appointRemoveRelDynWithId != null) {
            long cadreType = appointRemoveRelDynWithId.getLong("cadrecat.id");
            APPREM_APPLICATION_SERVICE.updateAppointRemoveRelWithHrBill(hrpiEmpposorgrel, appointRemoveRelDynWithId);
            boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre((Long) hrpiEmpposorgrel.get("employee_id"), (Long) hrpiEmpposorgrel.get("person_id"));
            String eventSource = getEventSource(chgCategoryId);
            //人员角色改变的通知
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, eventSource, isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            // Onboarding also sends a backup-cadre notice carrying the relation's cadre category.
            if (ONBRD_CATEGORYID.equals(chgCategoryId) ) {
                INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, "1", perInfoWithHrpiEmpposorgrel, cadreType);
            }
            LOG.info("CoordinationService updateAppointRemoveRelWhenIDNotNull cadreType:{}", cadreType);
            return cadreType;
        }
        return 0;
    }

    /**
     * Looks at the relation being invalidated by the transfer; only a found relation in business
     * status "2" triggers a latest-cadre update and a cadre notice, with source "7" for transfer
     * in and "6" for transfer out.
     */
    private void transferRemoveDeal(List<Map<String, Object>> attendNeedChange, Long chgCategoryId) throws Exception {
        Map<String, Object> invalidEmpposorgrel = getHrPiEntityChg(attendNeedChange, "hrpi_empposorgrel", ChgModeEnum.INVALID.getChgMode());
        if (MapUtils.isEmpty(invalidEmpposorgrel)) {
            LOG.info("CoordinationService transferRemoveDeal invalidEmpposorgrel is empty");
            return;
        }
        DynamicObject appointRemoveRelDynWithoutStatus = AppRemHRPIService.getAppointRemoveRelDynWithoutStatus((Long) invalidEmpposorgrel.get("id"));
        if (appointRemoveRelDynWithoutStatus != null) {
            Map<String, Long> invalidPerInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(invalidEmpposorgrel);
            String businessStatus = appointRemoveRelDynWithoutStatus.getString("businessstatus");
            if ("2".equals(businessStatus)) {
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre((Long) invalidEmpposorgrel.get("employee_id"), (Long) invalidEmpposorgrel.get("person_id"));
                String eventSource = TRANSFERIN_CATEGORYID.equals(chgCategoryId) ? "7" : "6";
                INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, eventSource, isChangeCadreInfo, invalidPerInfoWithHrpiEmpposorgrel);
            }
        }
    }

    /**
     * Finds a relation by the new employee position relation and the bill's dispatch number; a
     * match is updated and notified, a miss creates a relation from the bill for onboarding, and
     * any other miss does nothing and returns 0.
     */
    private long mateAppointRemoveRelDeal(Map<String, Object> hrpiEmpposorgrel, List<Map<String, Object>> billSourceDynMaps, Map<String, Long> perInfoWithHrpiEmpposorgrel,
                                          String dispbatchNum, Long chgCategoryId, String billSource) {
        long cadreType = 0;
        Map<String, DynamicObject> appRemRelByEmpposorgrels = APPREM_APPLICATION_SERVICE.findAppRemRelByEmpposorgrel(hrpiEmpposorgrel, dispbatchNum);
        if (!MapUtils.isEmpty(appRemRelByEmpposorgrels)) {
            // A non-empty result is expected to hold the match under the appremrel key.
            DynamicObject appRemRelByEmpposorgrel = appRemRelByEmpposorgrels.get("appremrel");
            LOG.info("CoordinationService findAppRemRelByEmpposorgrel is not null");
            cadreType = appRemRelByEmpposorgrel.getLong("cadrecat.id");
            LOG.info("CoordinationService findAppRemRelByEmpposorgrel cadreType:{}", cadreType);
            APPREM_APPLICATION_SERVICE.updateAppointRemoveRelWithHrBill(hrpiEmpposorgrel, appRemRelByEmpposorgrel);
            boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre((Long) hrpiEmpposorgrel.get("employee_id"), (Long) hrpiEmpposorgrel.get("person_id"));
            String eventSource = getEventSource(chgCategoryId);
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, eventSource, isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
        } else if (ONBRD_CATEGORYID.equals(chgCategoryId)) {
            APPREM_APPLICATION_SERVICE.createAppointRemoveRelWithOnBrd(billSourceDynMaps.get(0), hrpiEmpposorgrel, billSource);
            boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre((Long) hrpiEmpposorgrel.get("employee_id"), (Long) hrpiEmpposorgrel.get("person_id"));
            // For a newly created relation the cadre type comes from the bill's cadretype_id
            // instead of from a relation.
            cadreType = (Long) billSourceDynMaps.get(0).get("cadretype_id");
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, "1", isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, "1", perInfoWithHrpiEmpposorgrel, cadreType);
        }
        LOG.info("CoordinationService mateAppointRemoveRelDeal cadreType:{}", cadreType);
        return cadreType;
    }

    /**
     * Sends the backup-cadre notice for transfers only, carrying the cadre type found earlier,
     * which may be 0 when no relation matched.
     */
    private void transferNoticeBakCadre(Map<String, Long> perInfoWithHrpiEmpposorgrel, Long chgCategoryId, Long cadreType) {
        if (TRANSFERIN_CATEGORYID.equals(chgCategoryId) || TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
            String eventSource = TRANSFERIN_CATEGORYID.equals(chgCategoryId) ? "7" : "6";
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, eventSource, perInfoWithHrpiEmpposorgrel, cadreType);
        }
    }
}
