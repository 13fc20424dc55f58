// Stand-in for the soebs parameter service: reads the parameter row of the in-memory store
// (entity soebs_paramconfig, field motionmanage; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import kd.bos.orm.store.MemoryStore;

public final class SoebsParamConfigService {

    private SoebsParamConfigService() {
    }

    /** [] -> the motion-management setting ("1" hides the motion tabs), null when unset. */
    public static Object getMotionManageConfig(Object[] args) {
        return MemoryStore.rows("soebs_paramconfig").stream().map(r -> r.getString("motionmanage"))
                .findFirst().orElse(null);
    }
}
