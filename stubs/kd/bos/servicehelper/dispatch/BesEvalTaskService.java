// Stand-in for the bes evaluation-task service: keeps evaluation tasks as rows of the in-memory store
// (entity soeem_evaltask, as the code's number rule names it) with entries contententryentity,
// objectentry (evaluated objects), relationentry (object-evaluator pairs, status "0" open / "1" done /
// "2" waived) and accountentry (anonymous accounts); taskstatus A new, B running, C completed, D terminated.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.orm.store.MemoryStore;

public final class BesEvalTaskService {

    static final String TASK = "soeem_evaltask";
    private static final String[] COPIED = {"number", "name", "org", "adminorg", "evalscen", "startdate", "planenddate",
        "responsemode", "allow", "processmode", "evaltemp", "evaluatornummax", "anonmode", "evaltaskcreator"};

    private BesEvalTaskService() {
    }

    /** [params] -> {success, message: the new real-name task row}. */
    public static Object createEvalTaskPerRealName(Object[] args) {
        return create((Map<?, ?>) args[0], "real");
    }

    /** [params] -> {success, message: the new anonymous task row}. */
    public static Object createEvalTaskPerAnonymous(Object[] args) {
        return create((Map<?, ?>) args[0], "anon");
    }

    /** [taskIds] -> {success, message: texts of the tasks that could not start}: new tasks start running. */
    public static Object startUpEvalTask(Object[] args) {
        List<String> failed = new ArrayList<>();
        for (Long id : Rows.ids(args[0])) {
            String error = change(id, "A", task -> task.set("taskstatus", "B"));
            if (error != null) {
                failed.add(error);
            }
        }
        return Rows.result(failed.isEmpty(), failed);
    }

    /** [taskIds] -> {success, message: errors}: running tasks complete. */
    public static Object completeEvalTask(Object[] args) {
        return each(Rows.ids(args[0]), (id, ignored) -> change(id, "B", task -> task.set("taskstatus", "C")), null);
    }

    /** [{taskId: explanation}] -> {success, message: errors}: new or running tasks terminate. */
    public static Object terminateEvalTask(Object[] args) {
        Map<?, ?> explains = (Map<?, ?>) args[0];
        return each(Rows.ids(new ArrayList<>(explains.keySet())), (id, key) -> change(id, "AB", task -> {
            task.set("taskstatus", "D");
            task.set("terminationexplain", explains.get(key));
        }), new ArrayList<>(explains.keySet()));
    }

    /** [taskIds] -> {success, message: errors}: the tasks deleted. */
    public static Object deleteEvalTask(Object[] args) {
        return each(Rows.ids(args[0]), (id, ignored) -> MemoryStore.delete(TASK, id) ? null : "no evaluation task " + id, null);
    }

    /** [{taskId: end date}] -> {success, message: errors}: the tasks' planned end dates set. */
    public static Object adjustTaskEndDate(Object[] args) {
        Map<?, ?> dates = (Map<?, ?>) args[0];
        return each(Rows.ids(new ArrayList<>(dates.keySet())), (id, key) -> change(id, "AB",
                task -> task.set("planenddate", dates.get(key))), new ArrayList<>(dates.keySet()));
    }

    /** [taskIds] -> taskId -> names of the evaluators who have not finished. */
    public static Object getIncompleteEvaluator(Object[] args) {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        for (Long id : Rows.ids(args[0])) {
            DynamicObject task = Rows.byId(TASK, id);
            result.put(id, task == null ? new ArrayList<>() : task.getDynamicObjectCollection("relationentry").stream()
                    .filter(r -> !"1".equals(r.getString("status")) && !"2".equals(r.getString("status")))
                    .map(r -> r.getString("evaluatorname")).distinct().collect(Collectors.toList()));
        }
        return result;
    }

    private static Map<String, Object> create(Map<?, ?> param, String mode) {
        DynamicObject task = Rows.newRow(TASK);
        for (String key : COPIED) {
            if (param.containsKey(key)) {
                task.set(key, param.get(key));
            }
        }
        task.set("evalmode", mode);
        task.set("taskstatus", "A");
        task.set("createtime", new Date());
        task.getDynamicObjectCollection("contententryentity").addNew().set("evalcontent", param.get("evalContentId"));
        for (Object item : list(param.get("evalObjectList"))) {
            Map<?, ?> object = (Map<?, ?>) item;
            DynamicObject row = task.getDynamicObjectCollection("objectentry").addNew();
            row.set("evalobjtype", object.get("evalObjType"));
            row.set("evalobjid", Rows.id("1".equals(object.get("evalObjType")) ? object.get("depempId") : object.get("outEvalObjId")));
            row.set("name", object.get("name"));
        }
        BesEvalRelationService.setRelations(task, param);
        List<?> accounts = list(param.get("evalaccountanon"));
        if ("anon".equals(mode) && accounts.isEmpty()) {
            // no preset accounts: evaluatornummax accounts are made, as the anonymous service makes them
            accounts = list(((Map<?, ?>) BesEvalTaskAnonService.generateAnonAccount(new Object[]{param})).get("accountInfo"));
        }
        for (Object item : accounts) {
            DynamicObject row = task.getDynamicObjectCollection("accountentry").addNew();
            row.set("accountanon", ((Map<?, ?>) item).get("accountanon"));
            row.set("passwordanon", ((Map<?, ?>) item).get("passwordanon"));
            // an anonymous account evaluates every object: one open pair per object and account
            for (DynamicObject object : task.getDynamicObjectCollection("objectentry")) {
                DynamicObject pair = task.getDynamicObjectCollection("relationentry").addNew();
                pair.set("evalobjtype", object.get("evalobjtype"));
                pair.set("evalobjid", object.get("evalobjid"));
                pair.set("evaluatortype", "anon");
                pair.set("evaluatorname", row.get("accountanon"));
                pair.set("status", "0");
            }
        }
        return Rows.result(true, Rows.byId(TASK, Rows.save(task)));
    }

    /** Runs the change on the task when its status is one of the allowed letters; the error text otherwise. */
    private static String change(Long id, String allowed, java.util.function.Consumer<DynamicObject> update) {
        DynamicObject task = Rows.byId(TASK, id);
        if (task == null) {
            return "no evaluation task " + id;
        }
        String status = task.getString("taskstatus");
        if (status == null || !allowed.contains(status)) {
            return "evaluation task " + task.getString("number") + " is in status " + status;
        }
        update.accept(task);
        Rows.save(task);
        return null;
    }

    private static Map<String, Object> each(List<Long> ids, BiFunction<Long, Object, String> work, List<?> keys) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String error = work.apply(ids.get(i), keys == null ? null : keys.get(i));
            if (error != null) {
                errors.add(new OperateErrorInfo(error, ids.get(i)));
            }
        }
        return Rows.result(errors.isEmpty(), errors);
    }

    static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }
}
