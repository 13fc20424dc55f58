/*
 * Builds appointment and removal bill messages for person-change processing and publishes them to
 * two queues in the "hr" region. sendPersonChangeMsg fills a ChgRecordExecutorDto from the bill
 * and posts its JSON to hpfs_chgrecord_queue. sendAckPersonChangeEffectMsg wraps a PerChgParam and
 * the operation type in a map and posts that to hpfs_perchg_queue. Building the PerChgBizInfo is
 * not read-only. On the merged scheme it derives the job organization and HR business unit, clears
 * job level and grade, and saves the bill before anything is published. Each publisher is closed
 * in a finally block.
 */
package kd.sihc.soecadm.business.message.publisher;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.ChgRecordExecutorDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgBizInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgParam;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

/**
 * 任免单人员异动消息队列发送类
 */
public class AppremPersonChangeSend {
    private static final Log LOGGER = LogFactory.getLog(AppremPersonChangeSend.class);

    private static final String ERMANFILEID = "ermanfile_id";

    /**
     * 向hpfs异动通知对象 发布任免单消息  hpfs_chgrecord_queue
     *
     * @param bill
     * @param operateType
     */
    public static void sendPersonChangeMsg(final DynamicObject bill, Integer operateType) {
        // The operation code travels as text. A null operateType throws NullPointerException here,
        // before any message is built or sent.
        ChgRecordExecutorDto cred = new ChgRecordExecutorDto();
        cred.setOperation(operateType.toString());
        cred.setBillId(bill.getString("id"));
        cred.setBillNo(bill.getString("billNo"));
        cred.setAppId("soecadm");
        // 返回数据的回调队列
        cred.setResultCallBackQueue("kd.hr.soecadm.soecadm_apprem_notice_result_queue");
        cred.setBillSource("soecadm_appremaffairs");
        cred.setBsed(System.currentTimeMillis());
        // String.valueOf turns a missing reference into the literal text "null". These ids are
        // therefore always set, unlike the department employee id below.
        cred.setActionId(String.valueOf(bill.get("affaction.id")));
        cred.setPersonId(String.valueOf(bill.get("hrperson.id")));
        cred.setEmployeeId(String.valueOf(bill.get("employee.id")));
        cred.setManagingScopeId(String.valueOf(bill.get("cmpempout.id")));
        // The department employee id is set only when present, so the DTO field stays unset
        // otherwise.
        if (bill.get("depemp.id") != null) {
            cred.setDepEmpId(String.valueOf(bill.get("depemp.id")));
        }

        // A new publisher is created on every call and released in the finally block below.
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", "hpfs_chgrecord_queue");
        LOGGER.info("AppremPersonChangeSend sendNoticePersonChangeMsg, the message info is : [{}]", JSONObject.toJSONString(cred));
        try {
            // A publish failure propagates to the caller. The finally block still closes the
            // publisher.
            pub.publish(JSONObject.toJSONString(cred));
        } finally {
            pub.close();
        }
    }

    /**
     * 向hpfs异动执行对象 发布任免单消息  hpfs_perchg_queue
     *
     * @param bill
     * @param operateType
     */
    public static void sendAckPersonChangeEffectMsg(final DynamicObject bill, Integer operateType) {
        // The bill data is built before the publisher exists. Any bill update made while building
        // it is already saved, even if the publish later fails.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("operatetype", operateType);
        paramMap.put("billdata", buildPersonChangParam(bill));

        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", "hpfs_perchg_queue");

        try {
            LOGGER.info("AppremPersonChangeSend sendAckPersonChangeEffectMsg, the message info is : [{}]", JSONObject.toJSONString(paramMap));
            pub.publish(JSONObject.toJSONString(paramMap));
        } finally {
            pub.close();
        }
    }

    /**
     * Wraps exactly one business-info entry for the bill. It records the current request user as
     * the operator.
     */
    private static PerChgParam buildPersonChangParam(DynamicObject bill) {
        PerChgParam perchgParam = new PerChgParam();
        perchgParam.setAppId("soecadm");
        perchgParam.setUserId(RequestContext.get().getCurrUserId());
        // 返回数据的回调队列
        perchgParam.setResultCallBackQueue("kd.hr.soecadm.soecadm_apprem_result_queue");
        // 设置参数值
        perchgParam.setBizInfoList(Collections.singletonList(buildPersonChangBizInfo(bill)));
        return perchgParam;
    }

    /**
     * Copies the bill's current references into the "old" fields. It collects the related rows,
     * keyed by entity name, in the data-row map.
     */
    private static PerChgBizInfo buildPersonChangBizInfo(DynamicObject bill) {
        PerChgBizInfo perchg = new PerChgBizInfo();
        perchg.setActionId(bill.getLong("affaction.id"));
        perchg.setBillId(bill.getLong("id"));
        perchg.setBillNo(bill.getString("billNo"));
        perchg.setBillSource("soecadm_appremaffairs");
        perchg.setOldPersonId(bill.getLong("hrperson.id"));
        perchg.setOldComempId(bill.getLong("cmpempout.id"));
        perchg.setOldDepempId(bill.getLong("depemp.id"));
        perchg.setOldEmployeeId(bill.getLong("employee.id"));
        perchg.setOldErfileId(bill.getLong("ermanfileid"));
        // The effective date depends on the action; see getAppremTimestamp.
        perchg.setBsed(getAppremTimestamp(bill));
        // The bill's own id is always listed under soecadm_appremaffairs. The two relation entries
        // are added only when their lookups find something.
        Map<String, List<Long>> dataRowMap = new HashMap<>();
        dataRowMap.put("soecadm_appremaffairs", Collections.singletonList(bill.getLong("id")));

        // Looks up the employee organization relation by department employee id. If it is found,
        // its id is used to look up the appoint-remove relation row.
        Map<String, Object> empOrgrel = AppRemHRPIService.getEmpOrgrel(bill.getLong("depemp.id"));
        if (!HRMapUtils.isEmpty(empOrgrel)) {
            Long appointRemoveRel = AppRemHRPIService.getAppointRemoveRel((Long) empOrgrel.get("id"));
            dataRowMap.put("hrpi_appointremoverel", Collections.singletonList(appointRemoveRel));
        }

        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        // isSeparateScheme true:普通任职（分别存在） false:普通任职（合并为一个）
        if (!appRemAffairsService.isSeparateScheme(bill)) {

            // A null result means no job relation matched, and the hrpi_empjobrel entry is then
            // left out.
            Long transferJobRelId = getTransferJobRelId(bill.getLong("employee.id"), bill);
            if (!ObjectUtils.isEmpty(transferJobRelId)) {
                dataRowMap.put("hrpi_empjobrel", Collections.singletonList(transferJobRelId));
            }
            // 兼职与兼岗 岗位为空 任职组织字段默认为转入部门
            if(ObjectUtils.isEmpty(bill.get("ajob"))){
                bill.set("ajoborg", bill.getLong("org.id"));
                LOGGER.info("buildPersonChangBizInfo ajoborg org id:{}", bill.getLong("org.id"));
            }else{
                //有岗位 调岗位接口获取任职组织
                Long appJobOrg = getAppJobOrg(bill.getLong("ajob.id"));
                Long ajoborgId = (appJobOrg == null || appJobOrg == 0)?bill.getLong("org.id"):appJobOrg;
                bill.set("ajoborg", ajoborgId);
                LOGGER.info("buildPersonChangBizInfo ajoborg id:{}, appJobOrg :{}", ajoborgId, appJobOrg);
            }
            // Must run after ajoborg is derived, because it may overwrite "org" with the HR
            // business unit.
            AppremPersonChangeSend.setAHrBu(bill);
            // Job level and grade are cleared before the bill is saved on the next line.
            bill.set("ajoblevel", null);
            bill.set("ajobgrade", null);
            CommonRepository.update(bill, "soecadm_appremaffairs");
        }
        perchg.setDataRow(dataRowMap);
        return perchg;
    }

    /**
     * 获取岗位任职 岗位岗级字段
     * @param employeeId
     * @return
     */
    @ExcludeGeneratedReport
    private static Long getTransferJobRelId(Long employeeId, DynamicObject bill){
        // Fetches the employee's job relations and returns the id of the first one whose
        // businessstatus is "1". When the bill has a position or job, that row must also match it.
        // An empty position or job on the bill lets every row through that check.
        List<Map<String, Object>> jobGradeList = PersonExternalService.getEmpJobRelObj(Lists.newArrayList(employeeId));
        if (!ObjectUtils.isEmpty(jobGradeList)) {
            Optional<Map<String, Object>> firstMap = jobGradeList.stream()
                    .filter(map -> "1".equals(map.get("businessstatus")))
                    .filter(map-> (ObjectUtils.isEmpty(bill.get("rposition"))) || (bill.getLong("rposition.id") == (Long) map.get("position.id")))
                    .filter(map-> (ObjectUtils.isEmpty(bill.get("rjob")) || (bill.getLong("rjob.id") == (Long) map.get("job.id"))))
                    .findFirst();
            if (firstMap.isPresent()) {
                return (Long) (firstMap.get().get("id"));
            }
        }
        // Reached when there are no relations or none match.
        return null;
    }

    /**
     * 查询职务任职基础数据（岗位） 获取岗位任职中 岗位人员结构组织
     * @param jobId
     */
    @ExcludeGeneratedReport
    private static Long getAppJobOrg(Long jobId) {
        // Two lookups in sequence: the job in hbjm_jobhr gives its job scheme, and the scheme
        // record in hbjm_jobscmhr gives its creating organization.
        HRBaseServiceHelper jobServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "=", jobId);
        DynamicObject queryJob = jobServiceHelper.loadDynamicObject(idFilter);
        // A missing job or a job without a scheme yields null, and the caller then falls back to
        // org.id.
        if(HRObjectUtils.isEmpty(queryJob) || HRObjectUtils.isEmpty(queryJob.get("jobscm"))){
            return null;
        }
        long jobscmId = queryJob.getLong("jobscm.id");
        HRBaseServiceHelper jobscmhrServiceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        QFilter jobscmFilter = new QFilter("id", "=", jobscmId);
        DynamicObject jobScm = jobscmhrServiceHelper.loadDynamicObject(jobscmFilter);

        // A missing scheme record also yields null.
        if (!HRObjectUtils.isEmpty(jobScm)){
            return jobScm.getLong("createorg.id");
        }
        return null;
    }

    /**
     * 生效时间(非代理免职时间B)
     *
     * @param bill
     * @return
     */
    private static Date getAppremTimestamp(DynamicObject bill) {
        // A null or empty bill gets the start of today.
        if (HRObjectUtils.isEmpty(bill)) {
            return DateUtils.getTodayStartDate();
        }
        Long affactionId = bill.getLong("affaction.id");
        final Date bsedDate;
        // The removal action takes reffectdate. Every other action takes aeffectdate. A missing
        // date falls back to the start of today.
        if (AppRemChgActionEnum.ACTION_REM.getChgActionId() == affactionId) {
            bsedDate = bill.getDate("reffectdate");
        } else {
            bsedDate = bill.getDate("aeffectdate");
        }
        return bsedDate == null ? DateUtils.getTodayStartDate() : bsedDate;
    }

    /**
     * 人员的任职经历组织=操作指定=直接上级
     * B2B组织ID和组织性质默认为普通组织+总部业务组织
     *
     * @param bill
     */
    public static void setAHrBu(DynamicObject bill) {
        // Queries the HR business unit for the bill's adepartment, using one fixed code in the set
        // and a fixed business type.
        Long orgId = bill.getLong("adepartment.id");
        Map<Long, Set<Long>> map = new HashMap<>();
        Set<Long> set = new HashSet<>();
        set.add(103010L);
        map.put(orgId, set);
        try {
            // Only the first result's hrBuId is written into "org". An empty result leaves "org"
            // unchanged and is only logged.
            List<Map<String, Long>> maps = PersonExternalService.getHrBuByBusinessType(map, 1010L);
            if (null != maps && maps.size() != 0) {
                LOGGER.info("setAHrBu invokeGetHrBuByBusinessType data info :[{}]", maps.toString());
                Long hrBuId = maps.get(0).get("hrBuId");
                bill.set("org", hrBuId);
            } else {
                LOGGER.info("setAHrBu invokeGetHrBuByBusinessType data is null orgId :[{0}]", orgId);
            }
        } catch (Exception exception) {
            // Any failure is logged and absorbed, leaving "org" as it was, so the caller still
            // saves the bill.
            LOGGER.error(exception);
        }
    }
}
