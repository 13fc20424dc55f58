/*
 * Forwards person-change requests to IHPFSPersonChgService of the "hpfs" app on the "hr" cloud,
 * passing each argument unchanged and casting the answer to a map. Single and batch
 * cross-validation take one map or a list of maps, and the lookup takes a change record id.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class PersonalChangeExternalService {

    /**
     * 进行交叉校验
     */
    public static Map<String, Object> invokerPerChgCrossValidate(Map<String, Object> paramMap){
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hr",
                "hpfs", "IHPFSPersonChgService", "crossValidate",
                new Object[] { paramMap });
        return variables;
    }

    /**
     * 批量交叉校验
     */
    public static Map<String, Object> invokerPerChgCrossValidateBatch(List<Map<String, Object>> paramMap){
        // The whole list goes as one argument, and a single map comes back rather than one per
        // entry.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hr",
                "hpfs", "IHPFSPersonChgService", "crossValidateBatch",
                new Object[] { paramMap });
        return variables;
    }

    /**
     * 根据异动记录id获取异动信息
     */
    public static Map<String, Object> getChgInfoByRecordId(Long recordId){
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hr",
                "hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId",
                new Object[] { recordId });
        return variables;
    }
}
