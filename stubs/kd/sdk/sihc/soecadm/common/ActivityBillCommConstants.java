// Stand-in for the SDK's activity-bill constants: ids of the appointment-type groups (appointment, removal).
package kd.sdk.sihc.soecadm.common;

public final class ActivityBillCommConstants {

    /** Id of the appointment-type group "appointment" (plain distinct value of this stand-in). */
    public static final Long TYPE_ID_APPOINT = 1010L;

    /** Id of the appointment-type group "removal" (plain distinct value of this stand-in). */
    public static final Long TYPE_ID_REMOVE = 1020L;

    private ActivityBillCommConstants() {
    }
}
