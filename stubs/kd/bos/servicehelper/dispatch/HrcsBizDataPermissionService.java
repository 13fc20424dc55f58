// Stand-in for the hrcs business-data permission service (the permission server is not rebuilt): grants
// what is asked, i.e. every admin org (haos_adminorghr rows of the in-memory store).
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public final class HrcsBizDataPermissionService {

    private HrcsBizDataPermissionService() {
    }

    /** [userId, appId, entity, permItem, prop, params] -> all orgs permitted. */
    public static Object getUserAdminOrgs(Object[] args) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(true);
        result.setHasPermOrgs(allOrgIds(true));
        return result;
    }

    /** Same as {@link #getUserAdminOrgs} for an F7 pick list. */
    public static Object getUserAdminOrgsF7(Object[] args) {
        return getUserAdminOrgs(args);
    }

    /** [enableVersionFilter] -> the ids of all admin orgs (current versions only when filtering). */
    public static Object getAllAdminOrgs(Object[] args) {
        return allOrgIds(Boolean.TRUE.equals(Rows.arg(args, 0)));
    }

    /** [userId, appId, entity, permItem, dimension] -> every dimension value permitted. */
    public static Object getEntityDimValue(Object[] args) {
        DimValueResult result = new DimValueResult();
        result.setAll(true);
        result.setDimValueIds(new ArrayList<>(allOrgIds(true)));
        return result;
    }

    private static List<Long> allOrgIds(boolean currentOnly) {
        return Rows.where(HaosAdminOrgQueryService.ADMINORG, r -> !currentOnly || Rows.current(r)).stream()
                .map(r -> Rows.id(r.get("id"))).collect(Collectors.toList());
    }
}
