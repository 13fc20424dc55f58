package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 动议方式
 * <p>
 * The keys follow the post pattern numbering ("0" standard position, "1" position, "2" job);
 * "3" is by cadre category.
 */
public enum MotionTypeEnum {

    /**
     * 按标准岗位
     */
    MOTION_TYPE_STPOSITION("0"),

    /**
     * 按岗位
     */
    MOTION_TYPE_POSITION("1"),

    /**
     * 按职位
     */
    MOTION_TYPE_JOB("2"),

    /**
     * 按干部类别
     */
    MOTION_TYPE_CADRECATEGORY("3");

    private final String key;

    MotionTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
