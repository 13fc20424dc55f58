package kd.sihc.soecadm.common.constants;

/**
 * 任免事务常量
 * <p>
 * Ids are boxed so callers can compare them with {@code equals} against ids read from data.
 * They follow the numbering of {@link AppRemRegConstants}: 1010 full time, 1020 part time.
 */
public interface AppRemAffairsConstants {

    /**
     * 任职类型：全职
     */
    Long POSTYPE_FULLTIME_ID = 1010L;

    /**
     * 任职类型：兼职
     */
    Long POSTYPE_PARTTIME_ID = 1020L;

    /**
     * 确认稿类型：兼职
     */
    Long FILETYPE_PARTTIME_ID = 1020L;
}
