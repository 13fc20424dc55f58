/*
 * Turns CrossValidateParamDto objects into request maps for the cross-validation check and reads
 * back its result maps: a success flag, a warn or error level from crossValidRes, and a message
 * built from a prompt template fetched through PromptUtil. getCheckParamList builds each map with
 * getCheckParam, then overwrites its effectTime with one timestamp taken for the whole list.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.MapUtils;

public class CrossValidateUtils {
    private static final String MSGTYPE_IGNORE="ignore";
    private static final  String msgType = "msgType";
    private static final  String msgInfo = "msgInfo";
    public static List<Map<String,Object>> getCheckParamList(final List<CrossValidateParamDto>  crossValidateParam){
        // Sized to the input list; a null list throws on size() before any map is built.
        final List<Map<String, Object>> result=new ArrayList<>(crossValidateParam.size());
        final long effectTime = System.currentTimeMillis();
        for(final CrossValidateParamDto crossValidate:crossValidateParam){
            Map<String, Object> checkParams = getCheckParam(crossValidate);
            checkParams.put("effectTime", effectTime);
            // Duplicates are dropped by comparing every entry of the map. That includes
            // effectTime, which is set once for the whole list, so equal DTOs merge.
            if (!result.contains(checkParams)){
                result.add(checkParams);
            }
        }
        return result;
    }

    public static Map<String, Object> getCheckParam(final CrossValidateParamDto crossValidateParam) {
        Map<String, Object> checkParams=new HashMap<>();
        // Every map gets the fixed actionId 101440; the DTO's own actionId and effectTime are not
        // read.
        checkParams.put("actionId","101440");
        checkParams.put("effectTime", System.currentTimeMillis());//现在先不管单据日期了，用系统的
        checkParams.put("personId",crossValidateParam.getPersonId());
        checkParams.put("personName",crossValidateParam.getPersonName());
        checkParams.put("employeeId",crossValidateParam.getEmployeeId());
        checkParams.put("managingScopeId",crossValidateParam.getManagingScopeId());
        checkParams.put("depEmpId",crossValidateParam.getDepEmpId());
        checkParams.put("billType",crossValidateParam.getBillType());
        checkParams.put("billNo",crossValidateParam.getBillNo());
        return checkParams;
    }

    //检验信息栏的业务联合校验是否合法
    public static boolean checkPerChgCrossValidateResult(final Map<String, Object> perChgResult) {
        // A null or empty result counts as failed.
        if (MapUtils.isEmpty(perChgResult)) {
            return false;
        }
        // Unboxes the success entry, so a result that has other keys but no success entry throws
        // NullPointerException.
        return (Boolean)perChgResult.get("success");
    }

    /**
     * 组装联合校验返回的提示信息
     * @param persionName 操作的员工
     * @return java.util.Map
     *         {
     *             msgType:"warn" 或 "error",
     *             msgInfo:"xxxxxxx"
     *         }
     */
    public static Map<String, Object> getCrossValidateMsg(String persionName,Map<String, Object> validateResult,Long promptId,CrossActionEnum actionEnum,String checkBillType) {
        Map<String, Object> msg = new HashMap<>();
        // The level is set even when no prompt text is found, so callers can get back a map
        // holding msgType alone.
        msg.put(msgType,getMsgType(validateResult));
        String prompt = PromptUtil.getPromptById(promptId);
        if (null != prompt) {
            // Fills {0} with the person name, {1} with the billNo entry of the result and {2} with
            // checkBillType; a result without a billNo entry throws on toString.
            String info = MessageFormat.format(prompt, persionName,validateResult.get("billNo").toString(),checkBillType);
            msg.put(msgInfo, info);
        }
        return msg;
    }


    /**
     * 转换提示类型
     * @return warn: 0 可忽略--可以提交
     *         error: 其他 不忽略--阻断提交
     */
    public static String getMsgType(Map<String, Object> validateResult) {
        String msgType = "";
        // Only the exact string "0" yields warn; any other value, such as "1", yields error, and a
        // missing crossValidRes entry throws on toString.
        String crossValidRes = validateResult.get("crossValidRes").toString();
        if(HRStringUtils.equals(crossValidRes,"0")){
            msgType = "warn";
        }else{
            msgType = "error";
        }
        return msgType;
    }
}
