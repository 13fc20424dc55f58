/*
 * Chooses the mapping for a bill form id and creates a new instance on each call. Two preview form
 * ids share MotionPreMapping. Unknown ids return null, so callers must check before use.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

/**
 * 标准公文模板
 **/
public final class StdTplMappingFactory {

    /**
     * The private constructor keeps the class to its static method only.
     */
    private StdTplMappingFactory() {
    }

    public static StdTplDoVarMapping getInstance(String billFormId) {
        if ("soecadm_reviewfile".equals(billFormId)) {
            return new ReviewFileMapping();
        }

        //谈话记录
        if ("soecadm_invrecord".equals(billFormId)) {
            return new InvRecordDownMapping();
        }

        if ("soecadm_discdeci".equals(billFormId)) {
            return new DisCdeciMapping();
        }


        if ("soecadm_motionpre".equals(billFormId) || "soecadm_demrecpre".equals(billFormId)) {
            return new MotionPreMapping();
        }

        return null;
    }
}
