// Stand-in for the soeem evaluation-message service (the message center is not rebuilt): keeps one sent
// row per task in the in-memory store (entity soeem_evalmsgsend; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class SoeemEvalMsgSendService {

    private SoeemEvalMsgSendService() {
    }

    /** [taskIds, useSceneId, appNumber] -> {success, message}: the messages kept as sent. */
    public static Object send(Object[] args) {
        int sent = 0;
        for (Long taskId : Rows.ids(args[0])) {
            DynamicObject row = Rows.newRow("soeem_evalmsgsend");
            row.set("evaltask", taskId);
            row.set("usescene", Rows.id(Rows.arg(args, 1)));
            row.set("appnumber", Rows.arg(args, 2));
            row.set("sendtime", new Date());
            Rows.save(row);
            sent++;
        }
        return Rows.result(true, sent + " sent");
    }
}
