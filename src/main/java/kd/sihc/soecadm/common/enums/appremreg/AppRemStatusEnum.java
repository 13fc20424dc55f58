/*
 * Lists the four appointment states by the one-letter key stored in appremstatus.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免状态（appremstatus）
 */
public enum AppRemStatusEnum {

    /**
     * 待任免
     */
    APPREM_WAIT("A"),

    /**
     * 任免中
     */
    APPREM_ONGOING("B"),

    /**
     * 已任免
     */
    APPREM_DONE("C"),

    /**
     * 已终止
     */
    APPREM_STOP("D");

    private final String key;

    AppRemStatusEnum(String key) {
        this.key = key;
    }

    /**
     * name() gives APPREM_DONE while getKey() gives the stored "C".
     */
    public String getKey() {
        return key;
    }
}
