package kd.sihc.soecadm.common.constants;

/**
 * 任免登记常量
 * <p>
 * The two ids serve three fields with the same numbering: the post type of a service record
 * (postype_id), the post category of a post type (postype.postcategory.id) and the file type of an
 * affairs bill (filetype). 1010 is full time (one person, one table), 1020 is part time.
 */
public interface AppRemRegConstants {

    /**
     * 全职（一人一表）
     */
    Long INT_ONETHOONE = 1010L;

    /**
     * 兼职
     */
    Long INT_ONETHOTWE = 1020L;
}
