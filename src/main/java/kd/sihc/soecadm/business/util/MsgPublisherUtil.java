/*
 * Prepares and sends action messages through HRProducerServiceHelper. The two content methods
 * build a parameter map from a bill object, and appRemPublishAction wraps a content map with
 * message metadata, serialises it and publishes it.
 */
package kd.sihc.soecadm.business.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

public class MsgPublisherUtil {
    private static final Log LOGGER = LogFactory.getLog(MsgPublisherUtil.class);

    public static void appRemPublishAction(String msgPubNo,Long msgNumber,String msgTitle,Long actionId,Map<String,Object> content){

        Map<String,Object> messageParams = new HashMap<>(8);
        // msgNumber is sent as text; a null Long becomes the string "null" through String.valueOf.
        messageParams.put("msgNumber",String.valueOf(msgNumber));//消息类型
        messageParams.put("msgPubNo",msgPubNo);//消息编号
        messageParams.put("msgTitle",msgTitle);//消息主题、标题
        messageParams.put("actionId",actionId);//消息动作
        // The sender is the current request's user, so this must run where a request context is
        // set.
        messageParams.put("senderId",RequestContext.get().getCurrUserId());//发起人
        messageParams.put("sendTime",new Date());//发送时间
        // The content map travels as a Base64 string from SerializationUtils, so consumers must
        // deserialize params to read it.
        messageParams.put("params", SerializationUtils.serializeToBase64(content));//参数（特殊业务逻辑单据参）
        // The whole message, encoded params included, is logged at info level before publishing.
        LOGGER.info(String.format("AppRem->effectAppRemProducer->messageParms:%s",JSONObject.toJSONString(messageParams)));
        HRProducerServiceHelper.publishAction(messageParams);
    }


    public static Map<String,Object> getMessageContent(Long recordId,DynamicObject appremAffairsBill,boolean isChangeCadreInfo){
        Map<String,Object> params = Maps.newHashMapWithExpectedSize(16);
        // The bill must have affaction and affaction.chgcategory set, since the category object is
        // dereferenced directly.
        long affactionId = appremAffairsBill.getLong("affaction.id");
        //事务类型、异动原因、异动发范围
        params.put("affactionId",affactionId);
        params.put("chgcategoryId",appremAffairsBill.getDynamicObject("affaction.chgcategory").getLong("id"));
        //把id,billNo放入消息参数-下游消费
        params.put("recordId",recordId);
        params.put("billNo",appremAffairsBill.getString("billNo"));
        // The flag is sent as "1" or "0" rather than a Boolean.
        params.put("isChangeCadreInfo",isChangeCadreInfo?"1":"0");
        // The action id chooses which side's fields go in: ACTION_APPREM carries both the app and
        // rem fields, ACTION_APP only the app ones, and every other action only the rem ones, each
        // side giving hang flag, post type id, main-post flag, cadre category id and category
        // grade.
        if(AppRemChgActionEnum.ACTION_APPREM.getChgActionId()==affactionId){
            //调配
            params.put("isAppHang",appremAffairsBill.get("isapphang"));
            params.put("isRemHang",appremAffairsBill.get("isremhang"));
            params.put("appPosType",appremAffairsBill.get("apostype.id"));
            params.put("remPosType",appremAffairsBill.get("rpostype.id"));
              // 是否调入主职
            params.put("isAppMainPos",appremAffairsBill.get("isamainpost"));
            // 是否调出主职
            params.put("isRemMainPos",appremAffairsBill.get("isrmainpost"));
            //调入干部分类
            params.put("appCadrecategory",appremAffairsBill.get("appcadrecategory.id"));
            //调出干部分类
            params.put("remCadrecategory",appremAffairsBill.get("remcadrecategory.id"));
            params.put("appCadrecategoryGrade",appremAffairsBill.get("appcadrecategory.categorygrade"));
            params.put("remCadrecategoryGrade",appremAffairsBill.get("remcadrecategory.categorygrade"));
        }else if(AppRemChgActionEnum.ACTION_APP.getChgActionId()==affactionId){
            params.put("isAppHang",appremAffairsBill.get("isapphang"));
            params.put("appPosType",appremAffairsBill.get("apostype.id"));
            params.put("isAppMainPos",appremAffairsBill.get("isamainpost"));
            params.put("appCadrecategory",appremAffairsBill.get("appCadrecategory.id"));
            params.put("appCadrecategoryGrade",appremAffairsBill.get("appcadrecategory.categorygrade"));
        }else {
            params.put("isRemHang",appremAffairsBill.get("isremhang"));
            params.put("remPosType",appremAffairsBill.get("rpostype.id"));
            params.put("isRemMainPos",appremAffairsBill.get("isrmainpost"));
            params.put("remCadrecategory",appremAffairsBill.get("remCadrecategory.id"));
            params.put("remCadrecategoryGrade",appremAffairsBill.get("remcadrecategory.categorygrade"));
        }
        return  params;

    }

    public static Map<String,Object> getMessageContentNoAction(DynamicObject appremAffairsBill){
        // Same keys as getMessageContent's common part, but the action, category and record ids
        // are present with null values and only billNo is filled.
        Map<String,Object> params = new HashMap<>();
        //事务类型、异动原因、异动发范围
        params.put("affactionId",null);
        params.put("chgcategoryId",null);
        //把id,billNo放入消息参数-下游消费
        params.put("recordId",null);
        params.put("billNo",appremAffairsBill.getString("billNo"));
        return  params;

    }
}
