// Stand-in for the bes evaluation-result service: counts the pairs of each evaluated object of an
// evaluation task row (soeem_evaltask) in the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public final class BesEvalTaskResultService {

    private BesEvalTaskResultService() {
    }

    /**
     * [taskId] -> {success, message, resultInfo: content row id -> per evaluated object {pernumber or
     * telephone, totalevalnum, completeevalnum, waiverevalnum, totalscore}}.
     */
    public static Object getEvalTaskResult(Object[] args) {
        DynamicObject task = Rows.byId(BesEvalTaskService.TASK, Rows.arg(args, 0));
        Map<String, Object> answer = Rows.result(task != null, task == null ? "no evaluation task " + Rows.arg(args, 0) : null);
        if (task == null) {
            return answer;
        }
        List<Map<String, Object>> perObject = new ArrayList<>();
        for (DynamicObject object : task.getDynamicObjectCollection("objectentry")) {
            long objectId = Rows.id(object.get("evalobjid"));
            List<DynamicObject> pairs = task.getDynamicObjectCollection("relationentry").stream()
                    .filter(r -> Rows.id(r.get("evalobjid")) == objectId).collect(Collectors.toList());
            Map<String, Object> item = new LinkedHashMap<>();
            DynamicObject who = Rows.byId("1".equals(object.getString("evalobjtype")) ? "hrpi_depemp" : "soecs_appremperson", objectId);
            item.put("pernumber", who == null ? null : who.getString("person.number"));
            item.put("telephone", who == null ? null : who.getString("telephone"));
            item.put("totalevalnum", pairs.size());
            item.put("completeevalnum", (int) pairs.stream().filter(r -> "1".equals(r.getString("status"))).count());
            item.put("waiverevalnum", (int) pairs.stream().filter(r -> "2".equals(r.getString("status"))).count());
            item.put("totalscore", pairs.stream().map(r -> r.getBigDecimal("score")).reduce(BigDecimal.ZERO, BigDecimal::add));
            perObject.add(item);
        }
        Map<Long, List<Map<String, Object>>> resultInfo = new LinkedHashMap<>();
        for (DynamicObject content : task.getDynamicObjectCollection("contententryentity")) {
            resultInfo.put(Rows.id(content.getPkValue()), perObject);
        }
        answer.put("resultInfo", resultInfo);
        return answer;
    }
}
