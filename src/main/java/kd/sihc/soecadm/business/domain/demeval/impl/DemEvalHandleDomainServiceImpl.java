/*
 * Builds request maps for the external evaluation service (BesEvalService) from
 * evaluation-implementation documents and turns the service replies into ResponseDTO results. A
 * task is created in one of two ways. The real-name path looks up a message template, merges it
 * with the shared base fields from baseInfoHandle, and adds object, evaluator and relation lists
 * from evalRelationHandle. The anonymous path uses the same base fields plus anonymous account
 * settings and evaluator lists. Later calls find the linked task through "evaltask.id" and start,
 * complete, delete, terminate, reschedule, re-relate, verify deletions, fetch results or send
 * messages for it. Most replies are read through a "success" flag and a "message" entry whose type
 * differs from call to call.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.queryservice.MsgTemplateQueryService;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.util.CodeRuleService;
import kd.sihc.soecadm.business.application.external.BesEvalService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.common.constants.demeval.DemEvalOperateConstants;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc : 测评实施-操作服务类
 */
public class DemEvalHandleDomainServiceImpl implements IDemEvalHandleDomainService {
    /**
     * Used only in initAnonEvalTask, to record the outgoing request.
     */
    private static final Log log = LogFactory.getLog(DemEvalHandleDomainServiceImpl.class);

    /**
     * Channel codes sent as "sendchannel" in every real-name init request. The static block fills
     * the list once, and the same list object is placed into each request map.
     */
    private static final List<String> SEND_CHANNEL_LIST = new ArrayList<>();

    static {
        SEND_CHANNEL_LIST.add("0");
        SEND_CHANNEL_LIST.add("1");
        SEND_CHANNEL_LIST.add("2");
    }

    /**
     * Fails early with a localized message when no template matches MSGTEMPLATE_ID within the
     * document's org. Otherwise it builds the real-name request and, on success, returns the
     * DynamicObject the service puts under "message". A failed service call returns FALSE with no
     * text.
     */
    @Override
    public ResponseDTO<DynamicObject> initRealEvalTask(DynamicObject demEval) {
        DynamicObject msgTemplate = MsgTemplateQueryService.selectMsgTemplate(DemEvalOperateConstants.MSGTEMPLATE_ID, demEval.getLong("org.id"));
        if (Objects.isNull(msgTemplate)) {
            // String.format is given no arguments here, so the loaded resource text comes back
            // unchanged.
            String errorMsg = String.format(ResManager.loadKDString("未匹配到消息模板，请检查是否设置消息模板或消息模板的使用范围。",
                    "DemEvalHandleDomainServiceImpl_0", "sihc-soecadm-business"));
            return new ResponseDTO<>(Boolean.FALSE, errorMsg);
        }
        // 真名测评取实例化入参
        Map<String, Object> map = realConvert2ParamMap(demEval, msgTemplate);
        Map<String, Object> resMap = BesEvalService.initRealEvalTask(map);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE, (DynamicObject) resMap.get("message"));
        }
        return new ResponseDTO<>(Boolean.FALSE);
    }

    /**
     * Skips the template lookup that initRealEvalTask does and sends the anonymous request built
     * by anonConvert2ParamMap. On success it returns the DynamicObject under "message"; on failure
     * it returns FALSE with no text.
     */
    @Override
    public ResponseDTO<DynamicObject> initAnonEvalTask(DynamicObject demEval) {
        // 匿名测评取实例化入参
        Map<String, Object> map = anonConvert2ParamMap(demEval);
        // Logs a shallow copy without the "evalaccountanon" entry. The preset account and password
        // pairs stay out of the log, while the request map sent on the next call keeps them.
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.remove("evalaccountanon");
        log.info("DemEvalHandleDomainServiceImpl.initAnonEvalTask.reqMap is -> {}", JSON.toJSONString(logMap));
        Map<String, Object> resMap = BesEvalService.initAnonEvalTask(map);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE, (DynamicObject) resMap.get("message"));
        }
        return new ResponseDTO<>(Boolean.FALSE);
    }

    /**
     * Starts only the single task linked to the document. On failure the reply's "message" is a
     * list of strings, and only its first element is returned, so at least one message is
     * expected.
     */
    @Override
    public ResponseDTO<Long> startEvalTask(DynamicObject demEval) {
        // 开始执行测评任务
        Map<String, Object> resMap = BesEvalService.startEvalTask(Collections.singletonList(demEval.getLong("evaltask.id")));
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<String> msgList = (List<String>) resMap.get("message");
        return new ResponseDTO<>(Boolean.FALSE, msgList.get(0));
    }

    /**
     * Completes the tasks of every given document in one call. Ids of 0 are not filtered out here,
     * unlike in delEvalTask. On failure "message" holds OperateErrorInfo objects, and only the
     * first one's text is returned.
     */
    @Override
    public ResponseDTO<Long> compEvalTask(List<DynamicObject> demEvalList) {
        List<Long> demEvalTaskIdList = demEvalList.stream().map(demEval -> demEval.getLong("evaltask.id")).collect(Collectors.toList());
        // 结束执行测评任务
        Map<String, Object> resMap = BesEvalService.complEvalTask(demEvalTaskIdList);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        // The flag is read back from the reply, and on this path it is false.
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Documents never linked to a task have evaltask.id 0 and are dropped, so ids [0, 15, 0]
     * become [15]. When nothing remains, it reports success without calling the service.
     */
    @Override
    public ResponseDTO<Long> delEvalTask(List<DynamicObject> demEvalList) {
        List<Long> demEvalTaskIdList = demEvalList.stream().map(demEval -> demEval.getLong("evaltask.id")).filter(evalTaskId -> 0 != evalTaskId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(demEvalTaskIdList)) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        // 删除测评任务
        Map<String, Object> resMap = BesEvalService.delEvalTask(demEvalTaskIdList);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Sends a single entry that maps the task id to the document's planenddate. The failure reply
     * comes in one of two shapes, which are handled below.
     */
    @Override
    public ResponseDTO<Long> adjPlanEndDate(DynamicObject demEval) {
        Map<Long, Date> map = new HashMap<>();
        map.put(demEval.getLong("evaltask.id"), demEval.getDate("planenddate"));
        Map<String, Object> resMap = BesEvalService.adjTaskEndDate(map);
        // 调整测评任务截止时间
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        Object resMsg = resMap.get("message");
        // A String message gives FALSE with no text; any other message is treated as a list of
        // OperateErrorInfo, and the first one's text is used.
        if (resMap.get("message") instanceof String) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMsg;
        return new ResponseDTO<>(Boolean.FALSE, errorInfoList.get(0).getMessage());
    }

    /**
     * A document with no linked task (id 0) counts as terminated without any service call.
     * Otherwise the task id is mapped to the termination explanation.
     */
    @Override
    public ResponseDTO<Long> terEvalTask(DynamicObject demEval) {
        if (0 == demEval.getLong("evaltask.id")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        Map<Long, Object> map = new HashMap<>();
        map.put(demEval.getLong("evaltask.id"), demEval.getString("terminationexplain"));
        Map<String, Object> resMap = BesEvalService.terminateEvalTask(map);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<OperateErrorInfo> errorInfoList = (List<OperateErrorInfo>) resMap.get("message");
        return new ResponseDTO<>((Boolean) resMap.get("success"), errorInfoList.get(0).getMessage());
    }

    /**
     * Re-sends the whole relation set for the first content entry of the linked task. needSendMsg
     * is on, and field names come from the USESCENE_ID scene. evalRelationHandle in
     * "adjEvalRelation" mode fills the lists and flags evaluators not yet stored. The reply is a
     * map keyed by content id; an empty reply gives FALSE.
     */
    @Override
    public ResponseDTO<Long> adjEvalRelation(DynamicObject demEval) {
        Map<String, Object> map = new HashMap<>();
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask").getDynamicObjectCollection("contententryentity");
        map.put("evalTaskId", demEval.getLong("evaltask.id"));
        // Only the first content entry is used, so the task must have at least one.
        map.put("evalContentId", contentEntryList.get(0).getLong("id"));
        map.put("needEvalBody", Boolean.FALSE);
        map.put("needSendMsg", Boolean.TRUE);
        map.put("sendMsgAppNumber", "soecadm");
        map.put("msgFieldConfig", constructSceneFieldMap(Collections.singletonList(DemEvalOperateConstants.USESCENE_ID)));
        evalRelationHandle(demEval, map, "adjEvalRelation");
        Map<Long, Map<String, Object>> resMap = BesEvalService.adjEvalRelation(Collections.singletonList(map));
        if (MapUtils.isEmpty(resMap)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // Reads the result for the same content id that was sent; that key is expected to be
        // present.
        Map<String, Object> resConMap = resMap.get(contentEntryList.get(0).getLong("id"));
        if ((Boolean) resConMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        return new ResponseDTO<>(Boolean.FALSE, (String) resConMap.get("message"));
    }

    /**
     * Checks whether one evaluated person can be removed from the task (deleteType "2").
     * appremper.type "0" sends depempid with businessType "1"; any other type sends appremper.id
     * with businessType "2". On failure only the first message is returned.
     */
    @Override
    public ResponseDTO<Long> delEvalPerVerify(DynamicObject demEvalEntry, DynamicObject evalTask) {
        Map<String, Object> map = new HashMap<>();
        String appRemPerType = demEvalEntry.getString("appremper.type");
        String appRemPerName = demEvalEntry.getString("appremper.name");
        DynamicObjectCollection contentEntryList = evalTask.getDynamicObjectCollection("contententryentity");
        map.put("deleteType", "2");
        map.put("evalTaskId", evalTask.getLong("id"));
        map.put("evalContentId", contentEntryList.get(0).getLong("id"));
        map.put("businessName", appRemPerName);
        map.put("businessId", "0".equals(appRemPerType) ? demEvalEntry.getLong("depempid") : demEvalEntry.getLong("appremper.id"));
        map.put("businessType", "0".equals(appRemPerType) ? "1" : "2");
        List<Map<String, Object>> resMapList = BesEvalService.delEvalRelVerify(Collections.singletonList(map));
        // isEmpty covers both a null and an empty first reply, but the reply list itself must hold
        // at least one element.
        if (MapUtils.isEmpty(resMapList.get(0))) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        Map<String, Object> resMap = resMapList.get(0);
        if ((Boolean) resMap.get("success")) {
            return new ResponseDTO<>(Boolean.TRUE);
        }
        List<String> msgList = (List<String>) resMap.get("message");
        return new ResponseDTO<>(Boolean.FALSE, msgList.get(0));
    }

    /**
     * Batch check. Each failed item adds one line joined by CRLF. Error code "102" uses the
     * service's own message, and any other failure uses the item's businessName followed by a
     * fixed localized text. Example: one "102" failure with message X and one other failure for
     * name A give "X\r\nA：" plus that text.
     */
    @Override
    public ResponseDTO<Long> delDemevalPerPerVerify(List<Map<String, Object>> delDemevalPerVerifyMaps) {
        List<Map<String, Object>> resMaps = BesEvalService.delEvalRelVerify(delDemevalPerVerifyMaps);
        if (Objects.isNull(resMaps)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // Starts true and turns false on the first failed item. When every item passes, the
        // message is an empty string.
        boolean success = Boolean.TRUE;
        StringJoiner stringJoiner = new StringJoiner("\r\n");
        for (Map<String, Object> resMap : resMaps) {
            if (!(Boolean) resMap.get("success")) {
                if (HRStringUtils.equals("102", (String) resMap.get("errorCode"))) {
                    stringJoiner.add((String) resMap.get("message"));
                } else {
                    stringJoiner.add(resMap.get("businessName") + "：" + ResManager.loadKDString("被测评对象已有评价信息，无法删除。",
                            "DemEvalHandleDomainServiceImpl_1", "sihc-soecadm-business"));
                }
                success = Boolean.FALSE;
            }
        }
        return new ResponseDTO<>(success, stringJoiner.toString());
    }

    /**
     * Like the overload above, but it only collects the businessName of each failed item. A null
     * reply returns FALSE with no text.
     */
    @Override
    public ResponseDTO<Long> delEvalPerVerify(List<Map<String, Object>> delEvalPerVerifyMaps) {
        List<Map<String, Object>> resMaps = BesEvalService.delEvalRelVerify(delEvalPerVerifyMaps);
        if (Objects.isNull(resMaps)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        boolean success = Boolean.TRUE;
        List<String> stringJoiner = new ArrayList<>(resMaps.size());
        for (Map<String, Object> resMap : resMaps) {
            if (!(Boolean) resMap.get("success")) {
                stringJoiner.add((String) resMap.get("businessName"));
                success = Boolean.FALSE;
            }
        }
        // Each name is wrapped in the quote characters exactly as written and the names are joined
        // with a full-width comma, so failures A and B give ”A“，”B“.
        return new ResponseDTO<>(success, stringJoiner.stream().map(item -> "”" + item + "“").collect(Collectors.joining("，")));
    }

    /**
     * 构造适用场景-消息模板变量主键与变量名称映射
     *
     * @param useSceneIds 适用场景ID
     * @return Map<适用场景ID，Map<消息模板变量主键，消息模板变量名称>
     */
    private Map<String, Map<String, String>> constructSceneFieldMap(List<Long> useSceneIds) {
        // Fetches template variables for the given scenes through the soebs IEvalMsgTempService.
        // The returned array must not be null, or the loop below throws. The map is keyed by
        // usescene.id read as a String, even though the input ids are Long.
        QFilter temSceneFilter = new QFilter("usescene", "in", useSceneIds);
        DynamicObject[] tempVariables = (DynamicObject[]) HRMServiceHelper.invokeBizService("sihc", "soebs",
                "IEvalMsgTempService",
                "getMsgSceneFields", new Object[]{temSceneFilter});
        Map<String, Map<String, String>> scene2SceneFieldMap = new HashMap<>(16);
        for (DynamicObject tempVariable : tempVariables) {
            // Groups rows by scene and maps fieldname to name. Rows (s1,f1,n1), (s1,f2,n2),
            // (s2,f1,n3) give {s1:{f1:n1,f2:n2}, s2:{f1:n3}}. A repeated fieldname within one
            // scene keeps the last name.
            if (scene2SceneFieldMap.containsKey(tempVariable.getString("usescene.id"))) {
                // 已存在该场景的 map，直接放入
                Map<String, String> map = scene2SceneFieldMap.get(tempVariable.getString("usescene.id"));
                map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
            } else {
                // 没有的话则新建一个 map 放到大的 map 里
                Map<String, String> map = new HashMap<>(16);
                scene2SceneFieldMap.put(tempVariable.getString("usescene.id"), map);
                map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
            }
        }
        return scene2SceneFieldMap;
    }

    /**
     * 匿名测评设置转化为接口入参
     *
     * @param demEval
     */
    private Map<String, Object> anonConvert2ParamMap(DynamicObject demEval) {
        // Takes the shared base fields, then adds the evaluated objects from evalPerHandle. Unlike
        // the real-name path, no evaluator relations are built.
        Map<String, Object> map = baseInfoHandle(demEval);
        List<Map<String, Object>> evalObjectList = new ArrayList<>();
        evalPerHandle(demEval, evalObjectList);
        map.put("evalObjectList", evalObjectList);
        map.put("evaluatornummax", demEval.getInt("evaluatornummax"));
        map.put("evalmainbody", 20);
        String anonMode = demEval.getString("anonmode");
        // Only "1" maps to 10; any other value, including null, maps to 20.
        map.put("anonmode", "1".equals(anonMode) ? 10 : 20);
        map.put("accountletter", demEval.getString("accountletter"));
        map.put("accountnumdigit", demEval.getString("accountnumdigit"));
        map.put("pwdletter", demEval.getString("pwdletter"));
        map.put("pwdspecialsymbol", demEval.getString("pwdspecialsymbol"));
        map.put("pwdnumdigit", demEval.getString("pwdnumdigit"));
        // Preset account and password pairs from anonentry are sent only in mode "1". In the other
        // mode the key is absent, and the account rules above apply instead.
        if ("1".equals(anonMode)) {
            List<Map<String, Object>> anonMapList = demEval.getDynamicObjectCollection("anonentry").stream().map(anonEntry -> {
                Map<String, Object> anonMap = new HashMap<>();
                anonMap.put("accountanon", anonEntry.getString("accountanon"));
                anonMap.put("passwordanon", anonEntry.getString("passwordanon"));
                return anonMap;
            }).collect(Collectors.toList());
            map.put("evalaccountanon", anonMapList);
        }
        // Internal evaluators are sent as bare base-data ids from the multi-select field.
        List<Long> evaluatorList = demEval.getDynamicObjectCollection("mulpersonfield").stream().map(mulPer -> mulPer.getLong("fbasedataid_id")).collect(Collectors.toList());
        // One map per external evaluator. Name and organisation fields go as LocaleString, while
        // phone and email go as plain strings.
        List<Map<String, Object>> evaluatorOutList = demEval.getDynamicObjectCollection("extevaluatorentity").stream().map(extEvaluatorEntry -> {
            Map<String, Object> evaluatorMap = new HashMap<>();
            evaluatorMap.put("name", extEvaluatorEntry.getLocaleString("extname"));
            evaluatorMap.put("phone", extEvaluatorEntry.getString("exttelephone"));
            evaluatorMap.put("email", extEvaluatorEntry.getString("extemail"));
            evaluatorMap.put("company", extEvaluatorEntry.getLocaleString("extcompany"));
            evaluatorMap.put("department", extEvaluatorEntry.getLocaleString("extadminorg"));
            evaluatorMap.put("position", extEvaluatorEntry.getLocaleString("extposition"));
            evaluatorMap.put("stdPosition", extEvaluatorEntry.getLocaleString("extstposition"));
            evaluatorMap.put("job", extEvaluatorEntry.getLocaleString("extjob"));
            return evaluatorMap;
        }).collect(Collectors.toList());
        map.put("evaluatorscope", evaluatorList);
        map.put("evaluatorout", evaluatorOutList);
        return map;
    }

    /**
     * 真名测评设置转化为接口入参
     *
     * @param demEval
     * @param msgTemplate
     */
    private Map<String, Object> realConvert2ParamMap(DynamicObject demEval, DynamicObject msgTemplate) {
        // Starts from the shared base fields and adds notice settings, the template id, the
        // channel list and the template's email, SMS and system texts. The email body comes from
        // the "emailrichtext_tag" field.
        Map<String, Object> map = baseInfoHandle(demEval);
        map.put("evalnoticemsg", 1);
        map.put("msgtemplateid", DemEvalOperateConstants.MSGTEMPLATE_ID);
        map.put("sendchannel", SEND_CHANNEL_LIST);
        map.put("emailtheme", msgTemplate.getString("emailtheme"));
        map.put("emailrichtext", msgTemplate.getString("emailrichtext_tag"));
        map.put("smstemplate", msgTemplate.getString("smstemplate"));
        map.put("systemplate", msgTemplate.getString("systemplate"));
        // On this path evalContentId is the document's own id. adjEvalRelation instead sends the
        // content entry id of the task.
        map.put("evalContentId", demEval.getLong("id"));
        map.put("needEvalBody", Boolean.FALSE);
        // Adds evalObjectList, evaluatorList and evalRelationList. In this mode no evaluatorOpType
        // flag is ever set.
        evalRelationHandle(demEval, map, "initRealEvalTask");
        return map;
    }

    /**
     * 匿名测评需要的被测评对象参数集合
     *
     * @param demEval
     * @param evalObjectList
     */
    private void evalPerHandle(DynamicObject demEval, List<Map<String, Object>> evalObjectList) {
        // One object map per evalrealentry row, using the same type mapping as evalRelationHandle.
        // Type "0" becomes evalObjType "1" with depempId; anything else becomes "2" with the
        // outside person's id, name, phone and company.
        DynamicObjectCollection demEvalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
        demEvalEntryList.forEach(demEvalEntry -> {
            Map<String, Object> evalObjectMap = new HashMap<>();
            String appRemPerType = demEvalEntry.getString("appremper.type");
            String evalObjType = "0".equals(appRemPerType) ? "1" : "2";
            evalObjectMap.put("evalObjType", evalObjType);
            if ("0".equals(appRemPerType)) {
                evalObjectMap.put("depempId", demEvalEntry.getLong("depempid"));
            } else {
                evalObjectMap.put("outEvalObjId", demEvalEntry.getLong("appremper.id"));
                evalObjectMap.put("name", demEvalEntry.getLocaleString("appremper.name"));
                evalObjectMap.put("phone", demEvalEntry.getString("appremper.telephone"));
                // The company name is read as a plain string and wrapped in a new LocaleString.
                evalObjectMap.put("company", new LocaleString(demEvalEntry.getString("appremper.comname")));
            }
            evalObjectList.add(evalObjectMap);
        });
    }

    /**
     * 评价/调整评价关系参数集合
     *
     * @param demEval   测评实施单据
     * @param map       参数集合
     * @param entryType 操作方式
     */
    @ExcludeGeneratedReport
    private void evalRelationHandle(DynamicObject demEval, Map<String, Object> map, String entryType) {
        // 处理新评价关系还是原数据库评价关系
        List<Map<String, Object>> evalObjectList = new ArrayList<>();
        // Shared across all entries: each evaluator appears here once, while every relation map
        // refers to evaluators only by id and type.
        List<Map<String, Object>> evaluatorList = new ArrayList<>();
        List<Map<String, Object>> evalRelationList = new ArrayList<>();

        // 原数据库数据信息(调整关系时使用)
        List<Long> databaseEmployeeIds = new ArrayList<>(16);
        List<String> databasePhones = new ArrayList<>(16);
        // In adjust mode only, the stored copy of the document is loaded by primary key; it must
        // exist, or the next line throws. Its internal evaluator ids and external evaluator phones
        // are collected so that evaluators added since the last save can be told apart.
        if (HRStringUtils.equals("adjEvalRelation", entryType)) {
            DynamicObject databaseDemEval = new HRBaseServiceHelper("soecadm_demeval").loadSingle(demEval.getPkValue());
            DynamicObjectCollection databaseDemEvalRltEntryList = databaseDemEval.getDynamicObjectCollection("evalrealentry");
            DynamicObjectCollection databaseOutPelEntryList = databaseDemEval.getDynamicObjectCollection("outpelentry");
            for (DynamicObject databaseDemEvalRlt : databaseDemEvalRltEntryList) {
                DynamicObjectCollection employees = databaseDemEvalRlt.getDynamicObjectCollection("employees");
                if (Objects.nonNull(employees)) {
                    databaseEmployeeIds.addAll(employees.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList()));
                }
            }
            if (Objects.nonNull(databaseOutPelEntryList)) {
                // Stored external evaluators are recognised by phone number alone.
                databasePhones.addAll(databaseOutPelEntryList.stream().map(item -> item.getString("evalorouttel")).collect(Collectors.toList()));
            }
        }

        DynamicObjectCollection demEvalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
        // 外部评价人列表
        DynamicObjectCollection outPelEntryList = demEval.getDynamicObjectCollection("outpelentry");
        // Each entry yields one object map and one relation map, added at the same index of their
        // lists, so the two lists stay aligned.
        demEvalEntryList.forEach(demEvalEntry -> {
            Map<String, Object> evalObjectMap = new HashMap<>();
            Map<String, Object> evalRelationMap = new HashMap<>();
            String appRemPerType = demEvalEntry.getString("appremper.type");
            // 设置被测评对象类型
            String evalObjType = "0".equals(appRemPerType) ? "1" : "2";

            evalObjectMap.put("evalObjType", evalObjType);
            // The same type code goes into the object map as "evalObjType" and into the relation
            // map as "evalObjectType".
            evalRelationMap.put("evalObjectType", evalObjType);
            // 被测评对象：内部员工或外部人员
            if ("0".equals(appRemPerType)) {
                evalObjectMap.put("depempId", demEvalEntry.getLong("depempid"));
                evalRelationMap.put("evalObjectId", demEvalEntry.getLong("depempid"));
            } else {
                evalObjectMap.put("outEvalObjId", demEvalEntry.getLong("appremper.id"));
                evalObjectMap.put("name", demEvalEntry.getLocaleString("appremper.name"));
                evalObjectMap.put("phone", demEvalEntry.getString("appremper.telephone"));
                evalObjectMap.put("company", new LocaleString(demEvalEntry.getString("appremper.comname")));
                evalRelationMap.put("evalObjectId", demEvalEntry.getLong("appremper.id"));
            }

            DynamicObjectCollection employeeList = demEvalEntry.getDynamicObjectCollection("employees");
            List<Map<String, Object>> evaluatorRelList = new ArrayList<>();
            // The evaluator is added to the shared list only once, but a relation reference is
            // added for every entry. Example: employee 7 evaluating objects A and B gives one
            // evaluator entry for 7, and both relations list 7.
            if (CollectionUtils.isNotEmpty(employeeList)) {
                employeeList.forEach(employee -> {
                    // 过滤重复评价人
                    boolean evaluatorExists = evaluatorList.stream().anyMatch(evaluator -> "1".equals(evaluator.get("evaluatorType"))
                            && (long) evaluator.get("employeeId") == employee.getLong("fbasedataid_id"));
                    if (!evaluatorExists) {
                        Map<String, Object> evaluatorMap = new HashMap<>();
                        evaluatorMap.put("evaluatorType", "1");
                        evaluatorMap.put("employeeId", employee.getLong("fbasedataid_id"));
                        if (HRStringUtils.equals("adjEvalRelation", entryType)) {
                            // 调整评价关系时，新增的评价人标记操作类型
                            if (!databaseEmployeeIds.contains(employee.getLong("fbasedataid_id"))) {
                                evaluatorMap.put("evaluatorOpType", "1");
                            }
                        }
                        evaluatorList.add(evaluatorMap);
                    }
                    Map<String, Object> evaluatorRelMap = new HashMap<>();
                    evaluatorRelMap.put("evaluatorId", employee.getLong("fbasedataid_id"));
                    evaluatorRelMap.put("evaluatorType", "1");
                    evaluatorRelList.add(evaluatorRelMap);
                });
                evalRelationMap.put("evaluatorList", evaluatorRelList);
            }
            // 外部评价者
            String evaluatorIds = demEvalEntry.getString("evaluatorrealid_tag");
            if (StringUtils.isNotEmpty(evaluatorIds)) {
                List<Long> evaluatorIdList = Arrays.stream(evaluatorIds.split(",")).map(Long::parseLong).collect(Collectors.toList());
                evaluatorIdList.forEach(evaluatorId -> {
                    // Ids with no matching outpelentry row are skipped without error.
                    DynamicObject outPelEntry = outPelEntryList.stream().filter(putPerEntry -> evaluatorId == putPerEntry.getLong("id"))
                            .findFirst().orElse(null);
                    if (Objects.nonNull(outPelEntry)) {
                        // 过滤重复评价人
                        boolean evaluatorExists = evaluatorList.stream().anyMatch(evaluator -> "2".equals(evaluator.get("evaluatorType"))
                                && outPelEntry.get("evaloroutname").equals(evaluator.get("name"))
                                && outPelEntry.get("evalorouttel").equals(evaluator.get("phone")));
                        if (!evaluatorExists) {
                            Map<String, Object> evaluatorMap = new HashMap<>();
                            evaluatorMap.put("evaluatorType", "2");
                            evaluatorMap.put("outEvaluatorId", evaluatorId);
                            if (HRStringUtils.equals("adjEvalRelation", entryType)) {
                                // 调整评价关系时，新增的评价人标记操作类型
                                if (!databasePhones.contains(outPelEntry.getString("evalorouttel"))) {
                                    evaluatorMap.put("evaluatorOpType", "1");
                                }
                            }
                            evaluatorMap.put("name", outPelEntry.get("evaloroutname"));
                            evaluatorMap.put("phone", outPelEntry.get("evalorouttel"));
                            evaluatorMap.put("email", outPelEntry.get("evaloroutemail"));
                            evaluatorMap.put("company", outPelEntry.get("evaloroutcompany"));
                            evaluatorMap.put("department", outPelEntry.get("evaloroutadminorg"));
                            evaluatorMap.put("position", outPelEntry.get("evaloroutpos"));
                            evaluatorMap.put("stdPosition", outPelEntry.get("evaloroutstdpos"));
                            evaluatorMap.put("job", outPelEntry.get("evaloroutjob"));
                            evaluatorList.add(evaluatorMap);
                        }
                        Map<String, Object> evaluatorRelMap = new HashMap<>();
                        evaluatorRelMap.put("evaluatorId", evaluatorId);
                        evaluatorRelMap.put("evaluatorType", "2");
                        evaluatorRelList.add(evaluatorRelMap);
                    }
                });
                // The same list holds both internal and external references. If an entry has
                // neither, the relation map carries no "evaluatorList" key.
                evalRelationMap.put("evaluatorList", evaluatorRelList);
            }
            evalObjectList.add(evalObjectMap);
            evalRelationList.add(evalRelationMap);
        });
        // The three lists are written into the caller's map, which is already filled with the base
        // and mode-specific fields.
        map.put("evalObjectList", evalObjectList);
        map.put("evaluatorList", evaluatorList);
        map.put("evalRelationList", evalRelationList);
    }

    /**
     * 获取基本信息
     *
     * @param demEval
     */
    private Map<String, Object> baseInfoHandle(DynamicObject demEval) {
        // These common fields are used by both init paths.
        Map<String, Object> map = new HashMap<>();
        map.put("org", demEval.getLong("org.id"));
        // adminorg is the current user's main org, not the document's org, which goes under "org".
        Long mainOrgId = UserServiceHelper.getUserMainOrgId(UserServiceHelper.getCurrentUserId());
        map.put("adminorg", mainOrgId);
        map.put("name", demEval.getString("name"));
        map.put("evalscen", DemEvalOperateConstants.EVALSCEN_ID);
        map.put("autostart", Boolean.FALSE);
        map.put("startdate", demEval.getDate("startdate"));
        map.put("autoend", Boolean.FALSE);
        map.put("planenddate", demEval.getDate("planenddate"));
        // Parsed with Integer.valueOf, so a null or non-numeric value throws
        // NumberFormatException; the same holds for processmode.
        map.put("responsemode", Integer.valueOf(demEval.getString("responsemode")));
        // Only "1" maps to 1; any other value, including null, maps to 0.
        map.put("allow", "1".equals(demEval.getString("allow")) ? 1 : 0);
        map.put("processmode", Integer.valueOf(demEval.getString("processmode")));
        map.put("evaltemp", demEval.getLong("evaltemp.id"));
        // Every call draws a new number from the code rule, so each init attempt uses up one
        // number.
        map.put("number", CodeRuleService.generateNumber("soeem_evaltask"));
        map.put("specificevaluator", 10);
        map.put("evaltaskcreator", UserServiceHelper.getCurrentUserId());
        return map;
    }

    /**
     * A null reply gives FALSE. Otherwise the success flag, message and configInfo are passed
     * through unchanged.
     */
    @Override
    public ResponseDTO<DynamicObject> getAnonConfig() {
        // 获取匿名测评配置信息
        Map<String, Object> resMap = BesEvalService.getAnonConfig();
        if (Objects.isNull(resMap)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"), (String) resMap.get("message"), (DynamicObject) resMap.get("configInfo"));
    }

    /**
     * The parameter map is forwarded as is, and the generated accounts come back under
     * "accountInfo".
     */
    @Override
    public ResponseDTO<List<Map<String, Object>>> generateAnonAccount(Map<String, Object> paramMap) {
        // 生成匿名测评账号
        Map<String, Object> resMap = BesEvalService.generateAnonAccount(paramMap);
        if (Objects.isNull(resMap)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"), (String) resMap.get("message"), (List<Map<String, Object>>) resMap.get("accountInfo"));
    }

    /**
     * The reply is keyed by task id. Success means the list is empty or absent, meaning no
     * evaluator is left. Otherwise the returned names, such as ["A","B"], come back as data with
     * success false. The reply map itself must not be null.
     */
    @Override
    public ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval) {
        long evalTaskId = demEval.getLong("evaltask.id");
        // 获取未完成评价人
        Map<Long, Object> resMap = BesEvalService.getIncompleteEvaluator(Collections.singletonList(evalTaskId));
        List<String> resPerList = (List<String>) resMap.get(evalTaskId);
        return new ResponseDTO<>(CollectionUtils.isEmpty(resPerList), resPerList);
    }

    /**
     * Same pass-through pattern as getAnonConfig, with the results under "resultInfo".
     */
    @Override
    public ResponseDTO<Map<Long, List<Map<String, Object>>>> getEvalTaskResult(Long taskId) {
        // 获取测评结果
        Map<String, Object> resMap = BesEvalService.getEvalTaskResult(taskId);
        if (Objects.isNull(resMap)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        return new ResponseDTO<>((Boolean) resMap.get("success"), (String) resMap.get("message"), (Map<Long, List<Map<String, Object>>>) resMap.get("resultInfo"));
    }

    /**
     * Sends messages for the linked task under USESCENE_ID, the same scene whose fields
     * adjEvalRelation sends; the service's return value is ignored.
     */
    @Override
    public void sendMsg(DynamicObject demEval) {
        long evalTaskId = demEval.getLong("evaltask.id");
        // 发送测评任务消息
        BesEvalService.sendMsg(Collections.singletonList(evalTaskId), DemEvalOperateConstants.USESCENE_ID);
    }
}
