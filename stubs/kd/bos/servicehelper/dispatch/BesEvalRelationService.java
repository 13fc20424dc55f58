// Stand-in for the bes evaluation-relation service: rewrites and checks the object-evaluator pairs
// (relationentry) of the evaluation task rows (soeem_evaltask) in the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class BesEvalRelationService {

    private BesEvalRelationService() {
    }

    /** [[{evalTaskId, evalContentId, evaluatorList, evalRelationList, ...}]] -> evalContentId -> {success, message}. */
    public static Object adjustEvalRelation(Object[] args) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Object item : (List<?>) args[0]) {
            Map<?, ?> param = (Map<?, ?>) item;
            DynamicObject task = Rows.byId(BesEvalTaskService.TASK, param.get("evalTaskId"));
            if (task != null) {
                setRelations(task, param);
                Rows.save(task);
            }
            result.put(Rows.id(param.get("evalContentId")),
                    Rows.result(task != null, task == null ? "no evaluation task " + param.get("evalTaskId") : null));
        }
        return result;
    }

    /**
     * [[{evalTaskId, businessId, businessName, ...}]] -> per request {success, businessName, errorCode,
     * message}: an evaluated object may go only while none of its evaluators has finished.
     */
    public static Object deleteEvalRelaVerify(Object[] args) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object item : (List<?>) args[0]) {
            Map<?, ?> param = (Map<?, ?>) item;
            DynamicObject task = Rows.byId(BesEvalTaskService.TASK, param.get("evalTaskId"));
            long objectId = Rows.id(param.get("businessId"));
            boolean evaluated = task != null && task.getDynamicObjectCollection("relationentry").stream()
                    .anyMatch(r -> Rows.id(r.get("evalobjid")) == objectId && "1".equals(r.getString("status")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", !evaluated);
            answer.put("businessName", param.get("businessName"));
            if (evaluated) {
                answer.put("errorCode", "101");
                List<String> message = new ArrayList<>();
                message.add(param.get("businessName") + " has evaluations");
                answer.put("message", message);
            }
            result.add(answer);
        }
        return result;
    }

    /** Replaces the task's pairs by those of evalRelationList, keeping the status of pairs that stay. */
    static void setRelations(DynamicObject task, Map<?, ?> param) {
        Map<String, Object> names = new HashMap<>();
        for (Object item : BesEvalTaskService.list(param.get("evaluatorList"))) {
            Map<?, ?> evaluator = (Map<?, ?>) item;
            boolean inner = "1".equals(evaluator.get("evaluatorType"));
            long id = Rows.id(inner ? evaluator.get("employeeId") : evaluator.get("outEvaluatorId"));
            DynamicObject employee = inner ? Rows.byId(HrpiEmployeeService.EMPLOYEE, id) : null;
            names.put(evaluator.get("evaluatorType") + "/" + id, inner ? (employee == null ? null : employee.get("person.name"))
                    : evaluator.get("name"));
        }
        DynamicObjectCollection relations = task.getDynamicObjectCollection("relationentry");
        Map<String, String> statuses = new HashMap<>();
        relations.forEach(r -> statuses.put(r.getString("evalobjid") + "/" + r.getString("evaluatortype") + "/"
                + r.getString("evaluatorid"), r.getString("status")));
        relations.clear();
        for (Object item : BesEvalTaskService.list(param.get("evalRelationList"))) {
            Map<?, ?> relation = (Map<?, ?>) item;
            long objectId = Rows.id(relation.get("evalObjectId"));
            for (Object e : BesEvalTaskService.list(relation.get("evaluatorList"))) {
                Map<?, ?> evaluator = (Map<?, ?>) e;
                long evaluatorId = Rows.id(evaluator.get("evaluatorId"));
                DynamicObject row = relations.addNew();
                row.set("evalobjtype", relation.get("evalObjectType"));
                row.set("evalobjid", objectId);
                row.set("evaluatortype", evaluator.get("evaluatorType"));
                row.set("evaluatorid", evaluatorId);
                row.set("evaluatorname", names.get(evaluator.get("evaluatorType") + "/" + evaluatorId));
                row.set("status", statuses.getOrDefault(objectId + "/" + evaluator.get("evaluatorType") + "/" + evaluatorId, "0"));
            }
        }
    }
}
