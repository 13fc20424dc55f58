package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免变动行为（affaction）
 * <p>
 * The id is the id of the change-action row that an affairs bill references; callers compare it
 * with {@code ==} to {@code affaction.id}. These rows are preset data and the code implies no
 * value, so plain distinct ids are chosen here.
 */
public enum AppRemChgActionEnum {

    /**
     * 任职
     */
    ACTION_APP(1310L),

    /**
     * 免职
     */
    ACTION_REM(1320L),

    /**
     * 任免
     */
    ACTION_APPREM(1330L),

    /**
     * 任职（单独）
     */
    ACTION_APP_SEPARATE(1340L),

    /**
     * 免职（单独）
     */
    ACTION_REM_SEPARATE(1350L),

    /**
     * 任免（单独）
     */
    ACTION_APPREM_SEPARATE(1360L);

    private final long chgActionId;

    AppRemChgActionEnum(long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public long getChgActionId() {
        return chgActionId;
    }
}
