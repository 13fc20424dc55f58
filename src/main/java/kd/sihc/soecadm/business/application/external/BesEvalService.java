/*
 * Static wrappers over remote evaluation-task services. Each method forwards its argument
 * unchanged through DispatchServiceHelper.invokeBizService and casts the raw result. Almost every
 * call goes to the "bes" app on the "hrmp" cloud, split among the task, relation,
 * anonymous-account and result services. Only sendMsg targets the "soeem" app on "sihc". No method
 * checks its input or the answer, so whatever the remote side returns reaches the caller. An
 * answer of an unexpected type fails at the cast with ClassCastException.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class BesEvalService {

    /**
     * 创建实名评价任务
     */
    public static Map<String, Object> initRealEvalTask(Map<String, Object> paramMap){
        // The real-name and anonymous creators differ only in the remote method name; both send
        // the whole paramMap as the single argument.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "createEvalTaskPerRealName",
                new Object[] { paramMap });
        return variables;
    }

    /**
     * 创建匿名评价任务
     */
    public static Map<String, Object> initAnonEvalTask(Map<String, Object> paramMap){
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "createEvalTaskPerAnonymous",
                new Object[] { paramMap });
        return variables;
    }

    /**
     * 启动评价任务
     */
    public static Map<String, Object> startEvalTask(List<Long> evalTaskIdList){
        // Takes a list so that several tasks are started in one remote call; completing and
        // deleting tasks follow the same batch pattern.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "startUpEvalTask",
                new Object[] { evalTaskIdList });
        return variables;
    }

    /**
     * 完成评价任务
     */
    public static Map<String, Object> complEvalTask(List<Long> evalTaskIdList){
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "completeEvalTask",
                new Object[] { evalTaskIdList });
        return variables;
    }

    /**
     * 中止任务
     */
    public static Map<String, Object> terminateEvalTask(Map<Long, Object> terminateEvalMap){
        // Keyed by task id; the value carried for each task is left to the remote service to
        // interpret.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "terminateEvalTask",
                new Object[] { terminateEvalMap });
        return variables;
    }

    /**
     * 删除任务
     */
    public static Map<String, Object> delEvalTask(List<Long> deleteEvalTaskList){
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "deleteEvalTask",
                new Object[] { deleteEvalTaskList });
        return variables;
    }

    /**
     * 调整任务截止日期
     */
    public static Map<String, Object> adjTaskEndDate(Map<Long, Date> taskScheduleMap){
        // Each task id maps to its own new end date, so several tasks can get different deadlines
        // in one call.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "adjustTaskEndDate",
                new Object[] { taskScheduleMap });
        return variables;
    }

    /**
     * 调整评价关系
     */
    public static Map<Long,Map<String,Object>> adjEvalRelation(List<Map<String, Object>> relationMapList){
        // Goes to AdjustEvalRelationMService rather than IEvalTaskService, and its answer is keyed
        // by a Long id.
        Map<Long,Map<String,Object>> variables = (Map<Long,Map<String,Object>>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "AdjustEvalRelationMService", "adjustEvalRelation",
                new Object[] { relationMapList });
        return variables;
    }

    /**
     * 删除评价关系校验
     */
    public static List<Map<String,Object>> delEvalRelVerify(List<Map<String, Object>> relationMapList){
        // The verification call on the same relation service; its answer is a list of maps whose
        // content the remote service defines.
        List<Map<String,Object>> variables = (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "AdjustEvalRelationMService", "deleteEvalRelaVerify",
                new Object[] { relationMapList });
        return variables;
    }

    /**
     * 获取匿名设置
     */
    public static Map<String, Object> getAnonConfig(){
        // Called with an empty argument array, so the answer depends only on the remote
        // configuration.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskAnonService", "getAnonConfig",
                new Object[] {  });
        return variables;
    }

    /**
     * 生成匿名评价账号
     */
    public static Map<String, Object> generateAnonAccount(Map<String, Object> variables){
        // The local parameter is reassigned to the remote answer, and that answer is what gets
        // returned.
        variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "bes",
                "IEvalTaskAnonService", "generateAnonAccount",
                new Object[] { variables });
        return variables;
    }

    /**
     * 获取任务未完成评价人
     */
    public static Map<Long, Object> getIncompleteEvaluator(List<Long> taskIdList){
        // Batch query by task ids; the answer is keyed by Long.
        Map<Long, Object> variables = (Map<Long, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskService", "getIncompleteEvaluator",
                new Object[] { taskIdList });
        return variables;
    }

    /**
     * 获取任务评价结果
     */
    public static Map<String, Object> getEvalTaskResult(Long taskId){
        // Takes a single task id rather than a list.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                "bes", "IEvalTaskResultService", "getEvalTaskResult",
                new Object[] { taskId });
        return variables;
    }

    /**
     * 发送消息通知
     */
    public static Map<String, Object> sendMsg(List<Long> taskIdList, Long useSceneId){
        // Adds "soecadm" as a third argument beside the task ids and scene id, naming the calling
        // app to the message service.
        Map<String, Object> variables = (Map<String, Object>)DispatchServiceHelper.invokeBizService("sihc",
                "soeem", "IEvalMsgSendService", "send",
                new Object[] { taskIdList, useSceneId, "soecadm"});
        return variables;
    }

}
