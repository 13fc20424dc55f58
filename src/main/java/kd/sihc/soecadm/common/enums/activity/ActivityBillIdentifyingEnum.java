package kd.sihc.soecadm.common.enums.activity;

import kd.bos.dataentity.resource.ResManager;

/**
 * 活动单据标识
 * <p>
 * Maps a built-in activity (by its activity id) to the name shown when a registration is
 * terminated at that activity ("考察纪实" + "不通过"). The activity ids are preset data; the code
 * implies no value, so plain distinct ids are chosen here.
 */
public enum ActivityBillIdentifyingEnum {

    /**
     * 考察纪实
     */
    SOECADM_INVRECORD(1101L, "考察纪实", "ActivityBillIdentifyingEnum_0"),

    /**
     * 考察评价
     */
    SOECADM_DEMEVALPER(1102L, "考察评价", "ActivityBillIdentifyingEnum_1");

    private final Long id;

    private final String name;

    private final String resKey;

    ActivityBillIdentifyingEnum(Long id, String name, String resKey) {
        this.id = id;
        this.name = name;
        this.resKey = resKey;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the localized name of the activity with this id, or "" when no built-in activity has
     * it (extension plugins are asked then).
     */
    public static String getNameById(Long activityId) {
        for (ActivityBillIdentifyingEnum activity : values()) {
            if (activity.id.equals(activityId)) {
                return ResManager.loadKDString(activity.name, activity.resKey, "sihc-soecadm-common");
            }
        }
        return "";
    }
}
