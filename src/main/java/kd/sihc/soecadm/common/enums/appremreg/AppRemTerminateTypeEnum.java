package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免终止方式
 * <p>
 * Compared by identity only; the type decides who is recorded as terminator and which
 * explanation is written.
 */
public enum AppRemTerminateTypeEnum {

    /**
     * 手工终止
     */
    TERMINATE_MANUAL,

    /**
     * 强任终止
     */
    TERMINATE_AUTOMATIC,

    /**
     * 离职终止
     */
    TERMINATE_DEPART,

    /**
     * 人事异动终止（关联免职）
     */
    TERMINATE_FROM_REM
}
