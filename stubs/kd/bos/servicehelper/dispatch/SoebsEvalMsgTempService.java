// Stand-in for the soebs evaluation message-template service: reads the template variable rows of the
// in-memory store (entity soebs_msgscenefield: usescene, fieldname, name; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import kd.bos.orm.query.QFilter;

public final class SoebsEvalMsgTempService {

    private SoebsEvalMsgTempService() {
    }

    /** [filter] -> the variable rows that the filter selects. */
    public static Object getMsgSceneFields(Object[] args) {
        return Rows.filter("soebs_msgscenefield", (QFilter) args[0]);
    }
}
