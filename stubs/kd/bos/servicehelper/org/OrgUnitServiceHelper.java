// Stand-in for the platform's org service helper: the root org id (system property kd.org.rootId, default 100000).
package kd.bos.servicehelper.org;

public final class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    public static long getRootOrgId() {
        return Long.getLong("kd.org.rootId", 100000L);
    }
}
