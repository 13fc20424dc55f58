// Stand-in for the sibling module's page utilities: a stable page id per bill, app, form and root page.
package kd.sihc.soebs.common.util;

public class PageUtils {

    /** The same bill opened in the same form under the same root page gets the same page id. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
