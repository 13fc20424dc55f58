// Stand-in for the platform's permission service helper; the permission server is not rebuilt:
// every permission asked for is granted, and each question is kept.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {

    private static final List<String> ASKED = Collections.synchronizedList(new ArrayList<>());

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        ASKED.add("checkPermission " + userId + "/" + appId + "/" + entityNum + "/" + permItemId);
        return true;
    }

    /** All orgs are granted. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        ASKED.add("getUserHasPermOrgs " + userId + "/" + includeSub);
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
