/*
 * Lists the three effect states by the digit key stored in validstatus.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免生效状态（validstatus）
 */
public enum AppRemValidStatusEnum {

    /**
     * 待生效
     */
    VALID_WAIT("0"),

    /**
     * 已生效
     */
    VALID_DONE("1"),

    /**
     * 已终止
     */
    VALID_STOP("2");

    private final String key;

    AppRemValidStatusEnum(String key) {
        this.key = key;
    }

    /**
     * name() gives VALID_DONE; getKey() gives the stored "1".
     */
    public String getKey() {
        return key;
    }
}
