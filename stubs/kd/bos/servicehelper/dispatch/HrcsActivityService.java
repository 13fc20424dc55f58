// Stand-in for the hrcs activity service: marks the activity task rows (entity hrcs_activityins, id = task
// id; the code names no entity for them) and finds the activity scheme of a bill (entity
// hrcs_activityscheme, bill entity in bizobj; also unnamed in the code).
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class HrcsActivityService {

    static final String TASK = "hrcs_activityins";
    static final String SCHEME = "hrcs_activityscheme";

    private HrcsActivityService() {
    }

    /** [taskId, bizBillId, bizBillNum]: binds the bill to the task row (added when the task is new here). */
    public static Object updateTaskBindBillInfo(Object[] args) {
        DynamicObject task = Rows.byId(TASK, args[0]);
        if (task == null) {
            task = Rows.newRow(TASK);
            task.set("id", Rows.id(args[0]));
        }
        task.set("bizbillid", Rows.id(args[1]));
        task.set("bizbillno", args[2]);
        Rows.save(task);
        return null;
    }

    /** [taskIds, opinion] -> result: the tasks marked consented. */
    public static Object batchConsentTask(Object[] args) {
        return mark(args, "consent");
    }

    /** [taskIds, opinion] -> result: the tasks marked rejected. */
    public static Object batchRejectTask(Object[] args) {
        return mark(args, "reject");
    }

    /** [taskIds, opinion] -> result: the tasks marked terminated. */
    public static Object batchTerminateTask(Object[] args) {
        return mark(args, "terminate");
    }

    /** [bill, selectProperties] -> {success, data: the enabled scheme row for the bill's entity}, empty when none. */
    public static Object getActivitySchemeFromWorkflow(Object[] args) {
        String entity = ((DynamicObject) args[0]).getDataEntityType().getName();
        Map<String, Object> answer = new HashMap<>();
        Rows.where(SCHEME, r -> entity.equals(r.getString("bizobj")) && !"0".equals(r.getString("enable")))
                .stream().findFirst().ifPresent(scheme -> {
                    answer.put("success", Boolean.TRUE);
                    answer.put("data", scheme);
                });
        return answer;
    }

    private static OperationResult mark(Object[] args, String status) {
        List<Long> missing = new ArrayList<>();
        for (Long taskId : Rows.ids(args[0])) {
            DynamicObject task = Rows.byId(TASK, taskId);
            if (task == null) {
                missing.add(taskId);
                continue;
            }
            task.set("taskstatus", status);
            task.set("opinion", Rows.arg(args, 1));
            task.set("handletime", new Date());
            Rows.save(task);
        }
        OperationResult result = new OperationResult();
        result.setSuccess(missing.isEmpty());
        result.setMessage(missing.isEmpty() ? null : "unknown tasks " + missing);
        return result;
    }
}
