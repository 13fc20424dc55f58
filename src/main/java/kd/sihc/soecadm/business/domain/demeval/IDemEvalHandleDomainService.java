/*
 * Declares the evaluation-task operations, each returning a ResponseDTO except sendMsg. They cover
 * setting up real-name and anonymous tasks, starting, completing, deleting and terminating tasks,
 * and changing the planned end date or the evaluation relations. Other methods delete evaluator
 * verifications from one record or from lists of maps, read the anonymous configuration and
 * generate anonymous accounts from a parameter map, and report the evaluators who have not
 * finished. getEvalTaskResult returns a task's results grouped under Long keys, and
 * DemEvalDomainServiceImpl calls terEvalTask on each DemEval it terminates.
 */
package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IDemEvalHandleDomainService {

    ResponseDTO<DynamicObject> initRealEvalTask(DynamicObject evalTask);

    ResponseDTO<DynamicObject> initAnonEvalTask(DynamicObject evalTask);

    ResponseDTO<Long> startEvalTask(DynamicObject evalTask);

    ResponseDTO<Long> compEvalTask(List<DynamicObject> evalTaskList);

    ResponseDTO<Long> delEvalTask(List<DynamicObject> evalTaskList);

    ResponseDTO<Long> adjPlanEndDate(DynamicObject evalTask);

    ResponseDTO<Long> terEvalTask(DynamicObject evalTask);

    ResponseDTO<Long> adjEvalRelation(DynamicObject evalTask);

    ResponseDTO<Long> delEvalPerVerify(DynamicObject demEvalPer, DynamicObject verify);

    ResponseDTO<Long> delDemevalPerPerVerify(List<Map<String,Object>> verifyList);

    ResponseDTO<Long> delEvalPerVerify(List<Map<String,Object>> verifyList);

    ResponseDTO<DynamicObject> getAnonConfig();

    ResponseDTO<List<Map<String,Object>>> generateAnonAccount(Map<String, Object> params);

    ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject dynamicObject);

    ResponseDTO<Map<Long, List<Map<String, Object>>>> getEvalTaskResult(Long evalTaskId);

    void sendMsg(DynamicObject demEval);
}
