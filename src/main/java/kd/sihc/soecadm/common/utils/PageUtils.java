package kd.sihc.soecadm.common.utils;

/**
 * 页面标识工具
 */
public final class PageUtils {

    private PageUtils() {
    }

    /**
     * A page id fixed by the record, the form and the root page: opening the same record in the
     * same form from the same root page gives the same id, so the page already open is shown
     * again instead of a second copy. For example ("100", "soecadm", "soecadm_appremrec", "root1")
     * gives "root1_soecadm_soecadm_appremrec_100".
     */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
