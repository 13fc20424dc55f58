/*
 * Runs as a realtime scheduled job that pushes source bills down into target bills through a
 * mapping rule chosen by a code. dispatchRuleTask packs the code and either a list of primary keys
 * or one entity into Base64 job parameters and dispatches a job naming this class. execute reads
 * them back, loads or deserializes the source objects, and asks the mapping service for target
 * objects per bill number. When the process rule config is "2" it fills organization process data
 * on the targets, then inserts them, and for some codes reloads them to save or submit. The
 * process helpers change the target objects in place, so they run before each insert.
 */
package kd.sihc.soecadm.business.task.motion;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.sihc.soecadm.business.service.config.AppConfigService;
import kd.sdk.sihc.soecadm.business.service.orgProcess.OrgProcessDomainService;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.domain.process.OrgProcessHandleDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.apprempre.DemRecPreQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class MotionPushDownTask extends AbstractTask {

    /**
     * Static, so the mapping service is shared by every task instance; the common domain service
     * below is created per instance and handles the inserts.
     */
    private final static IMapRelService mapRelService = new MapRelServiceImpl();
    private final ICommonDomainService commonDomainService = new CommonDomainServiceImpl();

    private static final Log LOGGER = LogFactory.getLog(MotionPushDownTask.class);

    /**
     * Query and process services are resolved once at class load and reused across executions.
     */
    private static final DemRecPreQueryService DEMRECPRE_QUERY_SERVICE = ServiceFactory.getService(DemRecPreQueryService.class);
    private static final OrgProcessHandleDomainService ORGPROCESS_HANDLEDOMAIN_SERVICE = ServiceFactory.getService(OrgProcessHandleDomainService.class);
    private static final OrgProcessDomainService ORGPROCESS_DOMAIN_SERVICE = ServiceFactory.getService(OrgProcessDomainService.class);
    /**
     * Resolved through the soebs ServiceFactory rather than the soecadm one imported above, hence
     * the cast.
     */
    private static final AppConfigService APPCONFIG_SERVICE = (AppConfigService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppConfigService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A missing key or a null value both become an empty string, which is what
        // dispatchRuleTask produces for a null argument.
        String code = map.get("code") != null ? map.get("code").toString() : "";
        String successPkIds = map.get("successPkIds") != null ? map.get("successPkIds").toString() : "";
        String dataEntity = map.get("dataEntity") != null ? map.get("dataEntity").toString() : "";
        // 反序列化，获取entity
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        // The id list wins over the single entity: if both were sent, dataEntity is ignored.
        if(!successPkIds.isEmpty()){
            List<Object> successPkIdList =
                    SerializationUtils.deSerializeFromBase64(successPkIds);
            // Ids are re-queried so the rows are read as currently stored, not as a serialized
            // snapshot.
            QFilter idQFilter = new QFilter("id","in",successPkIdList);
            dynamicObjects = Arrays.asList(DEMRECPRE_QUERY_SERVICE.queryDynamicObjectsByFilters(idQFilter.toArray()));
        }else if(!dataEntity.isEmpty()){
            DynamicObject dynamicObject = SerializationUtils.deSerializeFromBase64(dataEntity);
            dynamicObjects = Collections.singletonList(dynamicObject);
        }

        // With no code, or with no objects (both parameters empty, or the query found none), there
        // is nothing to map.
        if(code.isEmpty()||dynamicObjects.size()<=0){
            return;
        }
        dynamicObjects.forEach(dynamicObject->{
            // The mapping result is looked up by rule code and the source object's bill number.
            ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(code, dynamicObject.getString("billno"));

            // Returning inside the lambda skips only this source object; the loop continues with
            // the next one.
            if (Objects.isNull(dto) || !dto.getSuccess()) {
                return;
            }
            List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
            if (CollectionUtils.isEmpty(tgtFormObjPairList)) {
                return;
            }
            //按照code和单据编号查出映射生成的目标单据，并插入
            if (code.equals(MapNumEnum.APP_MOT_DEM_MAP.getCode())) {
                tgtFormObjPairList.forEach(pair->{
                    queryProcessDataAndSet(pair.getRight(),pair.getLeft());
                    commonDomainService.insertDynamicObject(pair.getRight(),pair.getLeft());
                });
            } else {
                //插入后收集单据id
                List<Long> idList = tgtFormObjPairList.stream().flatMap(pair->{
                    queryProcessDataAndSet(pair.getRight(),pair.getLeft());
                    commonDomainService.insertDynamicObject(pair.getRight(),pair.getLeft());
                   return pair.getRight().stream().map(obj -> obj.getLong("id"));
                }).collect(Collectors.toList());

                // Every collected id is looked up under the entity name of the first pair only.
                List<DynamicObject> tgtObjList = CommonRepository.selectByIdList(idList, tgtFormObjPairList.get(0).getLeft());

                // These two codes save each reloaded target, the next code submits it, and any
                // other code stops after the reload; each target gets its own
                // AppRemRegOperateService.
                if (code.equals(MapNumEnum.APP_MOT_APPREM_MAP.getCode()) || code.equals(MapNumEnum.APP_DEM_APPREM_MAP.getCode())) {
                    tgtObjList.forEach(tgtObj -> new AppRemRegOperateService().invokeSave(tgtObj));
                } else if (code.equals(MapNumEnum.REM_MOT_APPREM_MAP.getCode())) {
                    tgtObjList.forEach(tgtObj -> new AppRemRegOperateService().invokeSubmit(tgtObj));
                }
            }
        });
    }



    /**
     * Builds a realtime job for the current user and language and carries the arguments as Base64
     * strings, because execute only receives a string-keyed parameter map.
     */
    public void dispatchRuleTask(String code, List<Object> successPkIds,DynamicObject dataEntity) {
        LOGGER.info("ConCertTypeAsyTask.dispatchRuleTask.code:{},successPkIds:{},dataEntity:{}", code,successPkIds,dataEntity);
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("soecadm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName(ResManager.loadKDString("动议下推异步任务", "MotionSubmitTask_0", "sihc-soecadm-business", new Object[0]));
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setRunByLang(Lang.get());
        // The scheduler instantiates the task from this name, so it must stay equal to this
        // class's fully qualified name.
        jobInfo.setTaskClassname("kd.sihc.soecadm.business.task.motion.MotionPushDownTask");

        Map<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        // A null argument is stored as null, which execute treats like an absent parameter.
        params.put("successPkIds", successPkIds == null ? null : SerializationUtils.serializeToBase64(successPkIds));
        params.put("dataEntity", dataEntity == null ? null : SerializationUtils.serializeToBase64(dataEntity));

        jobInfo.setParams(params);
        ScheduleServiceHelper.dispatch(jobInfo);
    }




    /**
     * Acts only when the org process rule config is "2"; otherwise the objects are inserted
     * unchanged. Only the two entity names below are handled; targets of any other entity are left
     * as they are.
     */
    private void queryProcessDataAndSet(List<DynamicObject> objList,String entityName){
        if("2".equals(APPCONFIG_SERVICE.getOrgProcessRule())){
            LOGGER.info("queryProcessDataAndSet processrule: 2 entityName:{}",entityName);
            objList.forEach(dynamicObject -> {
                if("soecadm_appremreg".equals(entityName)){
                    // An appremtype of "2" means no process is started, so the flag is set false
                    // without any lookup.
                    String appremType = (String) dynamicObject.get("appremtype");
                    if("2".equals(appremType)){
                        dynamicObject.set("isprocess",false);
                    }else {
                        DynamicObject employee = (DynamicObject) dynamicObject.get("employee");
                        // Without an employee this object is skipped and isprocess stays as
                        // mapped.
                        if(employee==null) return;
                        long employeeId = employee.getLong("id");
                        Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(Lists.newArrayList(employeeId));
                        // If the lookup returns an empty map, isprocess is not set at all; it
                        // becomes false only when the map has entries but yields no process DTOs.
                        if (!HRMapUtils.isEmpty(orgProcessWithEmployees)) {
                            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(employeeId));
                            if(CollectionUtils.isNotEmpty(orgProcessDTOs)){
                                dynamicObject.set("isprocess",true);
                                //保存流程数据
                                ORGPROCESS_HANDLEDOMAIN_SERVICE.setOrgProcessDTOs(orgProcessDTOs,
                                        "soecadm_appremreg", dynamicObject.getLong("id"), employeeId);
                                ORGPROCESS_DOMAIN_SERVICE.saveOrgProcessDatas(orgProcessDTOs);
                            }else {
                                dynamicObject.set("isprocess",false);
                            }
                        }
                    }
                }else if("soecadm_demrecpre".equals(entityName)){
                    //获取推荐卡片分录
                    DynamicObjectCollection recEntry = dynamicObject.getDynamicObjectCollection("soecadm_recrescard");
                    // A bill with no recommendation cards gets no flags reset and no process
                    // lookup.
                    if(CollectionUtils.isEmpty(recEntry)) return;
                    //取各推荐卡片的子分录
                    List<DynamicObjectCollection> objectCollections = recEntry.stream().map(entry -> entry.getDynamicObjectCollection("rrecsubentry")).collect(Collectors.toList());
                    //换成集合
                    List<List<Long>> employeList = objectCollections.stream().map(entry -> entry.stream().filter(subEntry -> subEntry.getLong("rappremperson.employee.id") != 0)
                            .map(subEntry -> subEntry.getLong("rappremperson.employee.id")).collect(Collectors.toList())).collect(Collectors.toList());
                    //将嵌套的人员id列表展开为去重集合
                    Set<Long> employeeSet = employeList.stream().flatMap(Collection::stream).collect(Collectors.toSet());
                    //先设置isprocess 失败状态
                    setIsProcessFailHandle(dynamicObject);
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(employeeSet);
                    //同步流程数据
                    if(!HRMapUtils.isEmpty(orgProcessWithEmployees)){
                        // Each employee key yields its DTO list; a non-empty list is bound to this
                        // bill and employee, and the three cards are flagged for that employee.
                        List<List<OrgProcessDTO>> processList = orgProcessWithEmployees.keySet().stream().map(key -> {
                            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(key));
                            if(CollectionUtils.isNotEmpty(orgProcessDTOs)){
                                ORGPROCESS_HANDLEDOMAIN_SERVICE.setOrgProcessDTOs(orgProcessDTOs,"soecadm_demrecpre", dynamicObject.getLong("id"), key);
                                //该人员对应的“会面卡片”、“谈话卡片”、“推荐卡片”勾选“已发起流程”
                                setFieldIdProcess(dynamicObject,key,"soecadm_meetrecpjcard","mrecsubentry","mappremperson","misprocess");
                                setFieldIdProcess(dynamicObject,key,"soecadm_talkrecpjcard","trecsubentry","tappremperson","tisprocess");
                                setFieldIdProcess(dynamicObject,key,"soecadm_recrescard","rrecsubentry","rappremperson","risprocess");
                            }
                            return orgProcessDTOs;
                        }).collect(Collectors.toList());
                        // The lists from all employees are saved together in one call.
                        List<OrgProcessDTO> orgProcesses = processList.stream().flatMap(Collection::stream).collect(Collectors.toList());
                        ORGPROCESS_DOMAIN_SERVICE.saveOrgProcessDatas(orgProcesses);
                    }
                }
            });
        }
    }

    /**
     * Sets the flag field of every sub-entry to false in the meeting, talk and recommendation
     * cards, the same three card types that setFieldIdProcess later sets true per employee.
     */
    private void setIsProcessFailHandle(DynamicObject dynamicObject){
        DynamicObjectCollection meetRecPjList = dynamicObject.getDynamicObjectCollection("soecadm_meetrecpjcard");
        meetRecPjList.forEach(entryCard->{
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection("mrecsubentry");
            entryObjects.forEach(entry->{
                entry.set("misprocess",false);
            });
        });
        DynamicObjectCollection talkRecPjList = dynamicObject.getDynamicObjectCollection("soecadm_talkrecpjcard");
        talkRecPjList.forEach(entryCard->{
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection("trecsubentry");
            entryObjects.forEach(entry->{
                entry.set("tisprocess",false);
            });
        });
        DynamicObjectCollection recResList = dynamicObject.getDynamicObjectCollection("soecadm_recrescard");
        recResList.forEach(entryCard->{
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection("rrecsubentry");
            entryObjects.forEach(entry->{
                entry.set("risprocess",false);
            });
        });
    }

    /**
     * Works for any of the three card types. For example, with entryName "soecadm_meetrecpjcard",
     * subEntryName "mrecsubentry", person "mappremperson" and flag "misprocess", every meeting
     * sub-entry whose "mappremperson.employee.id" equals employeeId gets misprocess set true.
     */
    private void setFieldIdProcess(DynamicObject dynamicObject,Long employeeId,String entryName,String subEntryName,String appremPersonName,String processName){
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard->{
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry->{
                // The long read from the entry is boxed to Long before equals, so the comparison
                // is by value.
                if(employeeId.equals(entry.getLong(appremPersonName+".employee.id"))){
                    entry.set(processName,true);
                }
            });
        });
    }
}
