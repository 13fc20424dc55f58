package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免事务单来源（source）
 * <p>
 * "1" confirmed transfer, "2" appointment and "3" removal are read as such by the affairs
 * services; the three forced/part-time sources are not implied by the code and take the next
 * plain numbers.
 */
public enum AppRemAffairsSourceEnum {

    /**
     * 确认调动（调配变更）
     */
    CONFIRMTRA("1"),

    /**
     * 任职
     */
    APPOINT("2"),

    /**
     * 免职
     */
    REMOVE("3"),

    /**
     * 强任
     */
    APPOINT_FORCE("4"),

    /**
     * 全职任职附带的兼职
     */
    APPOINT_FULLTIME_PARTTIME("5"),

    /**
     * 强免
     */
    REMOVE_FORCE("6");

    private final String number;

    AppRemAffairsSourceEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
