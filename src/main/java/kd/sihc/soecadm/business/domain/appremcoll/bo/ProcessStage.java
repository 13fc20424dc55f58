/*
 * Stage values: none, appointment in progress, collection in progress, finished.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

public enum ProcessStage {
    NULL,
    /**
     * 任免中
     */
    APPREM_ING,
    /**
     * 任免归集中
     */
    APPREM_COLL,
    /**
     * 完成
     */
    COLL_FINISH;
}
