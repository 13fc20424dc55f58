/*
 * Handles the result message of a personnel-affairs change taking effect; only the first element
 * of the JSON array is used. On failure, it records the error on the bill. On success, it records
 * success, then runs these follow-up steps in order: extension plugin, department-employee id
 * update, a published sync message, disabling of the dark position, two inner-coordination calls,
 * and, for bills whose source is "2", creation of cadre probation records. Exceptions inside the
 * main try are logged and the message is still acked, so it is not retried.
 */
package kd.sihc.soecadm.business.message.consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.sdk.sihc.soecadm.extpoint.IPersonAffairsService;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.MsgPublisherUtil;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

public class AppremPersonChangeEffectCallBack implements MessageConsumer {

    /**
     * These services are resolved once at class load. AppRemAffairsService and
     * InnerCoordinateApplicationService are instead looked up on each message.
     */
    private static final PersAffairsApplicationService personnelAffairsAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
    private static final DispBatchApplicationService dispBatchApplicationService = ServiceFactory.getService(DispBatchApplicationService.class);

    private static final CadreProbationBillServiceImpl cadreProbationBillService = ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    private static final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);

    private static final Log LOGGER = LogFactory.getLog(AppremPersonChangeEffectCallBack.class);

    private static final String SUCCESS = "success";

    private static final String BILL_ID = "billId";

    private static final String ERROR_MESSAGE = "errMsg";

    private static final String NEW_ERFILE_ID = "newErfileId";

    private static final String NEW_DEPEMP_ID = "newDepEmpId";


    /**
     * 消息pub编码-任免业务人员信息同步
     **/
    private static final String MSGPUBNO_APPREM = "MP20230927001001";


    /**
     * 消息pub编码-ACTION_APP变更动作对应的人员信息同步
     **/
    private static final String MSGPUBNO_APP = "MP20230927001002";


    /**
     * 消息pub编码-其他变更动作对应的人员信息同步
     **/
    private static final String MSGPUBNO_REM = "MP20230927001003";

    @Override
    public void onMessage(Object message, String messageId, boolean reSend,
                          MessageAcker acker) {
        LOGGER.info("AppremPersonChangeEffectCallBack, the response message is : [{}]",
                JSONObject.toJSONString(message));
        // The message must be a JSON array in string form. Elements after index 0 are ignored.
        JSONArray messageArray = (JSONArray) JSONObject.parse((String) message);
        JSONObject chgResult = (JSONObject) messageArray.get(0);
        Long billId = chgResult.getLong(BILL_ID);
        Long newErfileId = chgResult.getLong(NEW_ERFILE_ID);
        Long newDepEmpId = chgResult.getLong(NEW_DEPEMP_ID);
        String errorInfo = "";
        // errMsg is optional and falls back to an empty string. It is passed to the success
        // handler as well as the failure handler.
        if (chgResult.get(ERROR_MESSAGE) != null) {
            errorInfo = chgResult.get(ERROR_MESSAGE).toString();
        }
        try {
            // The success flag must be present, because the value is unboxed directly into a
            // boolean.
            boolean if_success = chgResult.getBoolean(SUCCESS);
            if (!if_success) {
                LOGGER.error(errorInfo);
                personnelAffairsAppService.excutePersonChangeEffectFail(billId, errorInfo);
                LOGGER.info("AppremPersonChangeEffectCallBack is error, the billId is : {}", billId);
            } else {
                LOGGER.info("AppremPersonChangeEffectCallBack is success, the billId is : {}", billId);
                //人员核心信息变更标志
                Long recordId = chgResult.getLong("recordId");
                // The returned flag tells whether core cadre information changed. It is reused for
                // the plugin payload, the published message content and the coordination call.
                boolean isChangeCadreInfo = personnelAffairsAppService.excutePersonChangeEffectSuccess(billId, errorInfo);
                //业务表单单据对象
                AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
                DynamicObject appremAffairsBillDO = appRemAffairsService.queryBill(billId);
                // chgResult is enriched in place so the extension plugin below receives
                // isChangeCadreInfo and cadreTypeId along with the original fields.
                chgResult.put("isChangeCadreInfo",isChangeCadreInfo);
                DynamicObject empCadre = AppRemHRPIService.getEmpCadre(appremAffairsBillDO.getLong("employee.id"));
                // cadreTypeId stays null when the employee has no cadre record.
                Long cadreTypeId = empCadre == null ? null : empCadre.getLong("cadretype.id");
                chgResult.put("cadreTypeId", cadreTypeId);
                LOGGER.info("AppremPersonChangeEffectCallBack isChangeCadreInfo:{} cadreTypeId:{}", isChangeCadreInfo, cadreTypeId);
                // 单据生效后数据处理
                PluginProxy<IPersonAffairsService> pluginProxy = PluginProxy.create(IPersonAffairsService.class, "kd.sdk.sihc.soecadm.extpoint.IPersonAffairsService#handleDataAfterAffairsEffect");
                // The lambda runs only when an extension is registered for this point. Its null
                // return value is discarded.
                pluginProxy.callReplaceIfPresent(plugin -> {
                    if (plugin != null) {
                        plugin.handleDataAfterAffairsEffect(chgResult);
                    }
                    return null;
                });
                // Stores the new department-employee id from the message on the bill after the
                // plugin has run.
                ServiceFactory.getService(AppRemAffairsService.class).updateBillNewDepEmpId(billId, newDepEmpId);

                // 变更成功后发送消息，同步人员信息变更
                LOGGER.info("Center AppremPersonChangeEffectCallBack Message Start");
                Long msgSynActionId = chgResult.getLong("msgSynActionId");
                String personName = appremAffairsBillDO.getDynamicObject("hrperson").getString("name");
                Map<String, Object> messageContent = MsgPublisherUtil.getMessageContent(recordId, appremAffairsBillDO, isChangeCadreInfo);
                // The title is the person's name directly followed by the action name, for example
                // name "X" and action "Y" give "XY".
                String msgTitle = personName + appremAffairsBillDO.getString("affaction.name");
                String magPubNo;
                long affactionId = appremAffairsBillDO.getDynamicObject("affaction").getLong("id");
                // ACTION_APPREM selects MSGPUBNO_APPREM, ACTION_APP selects MSGPUBNO_APP, and
                // every other action falls to MSGPUBNO_REM. This is the same three-way split that
                // getEventSourceToInnerCoordinate uses.
                if (AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affactionId)
                    magPubNo = MSGPUBNO_APPREM;
                else if (AppRemChgActionEnum.ACTION_APP.getChgActionId() == affactionId)
                    magPubNo = MSGPUBNO_APP;
                else
                    magPubNo = MSGPUBNO_REM;
                MsgPublisherUtil.appRemPublishAction(magPubNo, billId, msgTitle, msgSynActionId, messageContent);
                LOGGER.info("Center AppremPersonChangeEffectCallBack Message End");
                //停用暗编职位
                appRemAffairsService.disableDarkPositionAfterAffairsEffect(appremAffairsBillDO,true);
                //内部职数协调服务接口
                InnerCoordinateApplicationService innerCoordinateApplicationService = ServiceFactory.getService(InnerCoordinateApplicationService.class);
                String eventSource= getEventSourceToInnerCoordinate(affactionId);
                //任免信息变更后，职数协调需要用到数据，否则无法给出新值
                Map<String, Object> chgInfoByRecordId = CadreInfoConsumerHelper.getChgInfoByRecordId(recordId);
                // Reduces the change record to the person, employee, company-employee and
                // department-employee ids that both coordination calls receive.
                Map<String, Long> personInfo = getPersonInfo(chgInfoByRecordId);
                 // A failure here is logged and swallowed, so the backup-cadre call still runs.
                 // The backup-cadre call is not wrapped; if it throws, control jumps to the outer
                 // catch and the source-"2" step is skipped.
                 try {
                     innerCoordinateApplicationService.cadmAppRemCadreConsumerApi(billId,eventSource,isChangeCadreInfo, personInfo);
                 }catch (Exception e){
                     LOGGER.error("AppremPersonChangeEffectCallBack cadmAppRemCadreConsumerApi is fail,the exception is {}", e.getMessage());
                 }

                innerCoordinateApplicationService.cadmAppRemBakCadreConsumerApi(billId, eventSource, personInfo,appremAffairsBillDO.getLong("appCadrecategory.id"));
                String source = appremAffairsBillDO.getString("source");
                //是否来源于调配变更(2-调配变更)
                if ("2".equals(source)) {
                    try {
                        // appointid links this bill to its dispatch batch.
                        long appremId = appremAffairsBillDO.getLong("appointid");
                        long personId = appremAffairsBillDO.getDynamicObject("hrperson").getLong("id");
                        List<Long> collect = dispBatchQueryService.queryDispBatchAppremByAppremId(appremId, personId);
                        // Continues only when the batch query returned ids and the bill has a
                        // non-zero appointment id.
                        if (!collect.isEmpty() && appremId != 0) {
                            boolean appremAffairsByRemRegId = appRemAffairsService.queryAppremAffairsByRemRegId(collect);
                            LOGGER.info("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan start, appremId{}, only one waitEffectBill{}", appremId, appremAffairsByRemRegId);
                            //同批次单据除当前单据外，是否有生效前待办事项
                            if (appremAffairsByRemRegId) {
                                // Each map returned for this appointment becomes one cadre
                                // probation record. An empty list creates none.
                                List<Map<String, Object>> newDate4CadreInfoMan = dispBatchApplicationService.isNewDate4CadreInfoMan(appremId, true);
                                if (!newDate4CadreInfoMan.isEmpty()) {
                                    LOGGER.info("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan ing, newDate4CadreInfoMan size {}", newDate4CadreInfoMan.size());
                                    for (Map<String, Object> map : newDate4CadreInfoMan) {
                                        cadreProbationBillService.createCadreProbation(map);
                                    }
                                }
                                LOGGER.info("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan end, appremId{}", appremId);
                            }
                        }
                    }catch (Exception e){
                        // Errors in the dispatch follow-up are logged only, so the message still
                        // reaches the ack.
                        LOGGER.error("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan is fail,the exception is {}", e.getMessage());
                    }
                }
            }
        } catch (Exception exception) {
            // The log text ends with a {} placeholder, which the exception message fills.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AppremPersonChangeEffectCallBack is fail, the billId is :");
            stringBuilder.append(billId.toString());
            stringBuilder.append(",the exception is {}");
            LOGGER.error(stringBuilder.toString(), exception.getMessage());
        }
        // Reached after both the success and the failure path, as well as after a caught
        // exception. Only a failure while parsing the message before the try skips it.
        acker.ack(messageId);
    }


    /**
     * 变更事件来源配置,协调使用
     */
    private String getEventSourceToInnerCoordinate(long affactionId) {
        // ACTION_APPREM maps to "3", ACTION_APP to "2", and any other action id to "4".
        String eventSource;
        if (AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affactionId)
            eventSource = "3";
        else if (AppRemChgActionEnum.ACTION_APP.getChgActionId() == affactionId)
            eventSource = "2";
        else
            eventSource = "4";
        return eventSource;
    }
    /*
     * 从变更信息中获取必须的人员信息
     */
    private Map<String, Long> getPersonInfo(Map<String, Object> chgInfoByRecordId) {
        // Looks up one id per person entity in the change record and stores each under a fixed
        // key: person_id, employee_id, cmpemp_id and depemp_id.
        Map<String, Long> perInfo = new HashMap<>(16);
        Long personId = CadreInfoConsumerHelper.getPersonInfoId(chgInfoByRecordId, "hrpi_person");
        Long employeeId = CadreInfoConsumerHelper.getPersonInfoId(chgInfoByRecordId, "hrpi_employee");
        Long cmpempId = CadreInfoConsumerHelper.getPersonInfoId(chgInfoByRecordId, "hrpi_cmpemp");
        Long depempId = CadreInfoConsumerHelper.getPersonInfoId(chgInfoByRecordId, "hrpi_depemp");
        perInfo.put("person_id", personId);
        perInfo.put("employee_id", employeeId);
        perInfo.put("cmpemp_id", cmpempId);
        perInfo.put("depemp_id", depempId);
        LOGGER.info("AppremPersonChangeEffectCallBack getPersonInfo perInfo:{}", perInfo);
        return perInfo;
    }
}
