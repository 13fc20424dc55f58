// Stand-in for the soebs parameter service: reads the parameter row of the in-memory store
// (entity soebs_paramconfig, field motionmanage; the code names no entity here).
package kd.bos.servicehelper.dispatch;

public final class SoebsParamConfigService {

    private SoebsParamConfigService() {
    }

    /** [] -> the motion-management setting ("1" hides the motion tabs), null when unset. */
    public static Object getMotionManageConfig(Object[] args) {
        return Rows.where("soebs_paramconfig", r -> true).stream().map(r -> r.getString("motionmanage"))
                .findFirst().orElse(null);
    }
}
