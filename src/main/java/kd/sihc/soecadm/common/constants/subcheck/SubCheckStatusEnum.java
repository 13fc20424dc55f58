package kd.sihc.soecadm.common.constants.subcheck;

/**
 * 子流程核查单活动状态（activitystatus）
 * <p>
 * Same values as every activity bill of the project: "0" pending, "1" done, "2" terminated.
 */
public enum SubCheckStatusEnum {

    /**
     * 待处理
     */
    WAIT("0"),

    /**
     * 已处理
     */
    DONE("1"),

    /**
     * 已终止
     */
    END("2");

    private final String value;

    SubCheckStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
