package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 人事异动同步结果（affresult）
 * <p>
 * The code implies no values; plain distinct numbers are chosen here.
 */
public enum AffairsSyncStatusEnum {

    /**
     * 未同步
     */
    SYNNOT("0"),

    /**
     * 同步中
     */
    SYNING("1"),

    /**
     * 同步成功
     */
    SYNSUCCESS("2"),

    /**
     * 同步失败
     */
    SYNFAILD("3");

    private final String number;

    AffairsSyncStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
