/*
 * Decides whether the current user may run an operation on a page. The operation number is looked
 * up among permission items, and only a found item is checked against the platform permission
 * service for app soecadm. The helper and the eagerly created instance are static and shared by
 * all callers.
 */
package kd.sihc.soecadm.business.domain.repository.permission;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 功能按钮权限
 *
 */
public class PermissionRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("perm_permitem");
    private static final PermissionRepository COOP_HANDLE_REPOSITORY = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return COOP_HANDLE_REPOSITORY;
    }

    public boolean checkOperatePermission(String pageId, String operateNumber) {
        DynamicObject query = SERVICE_HELPER.queryOne(new QFilter[]{new QFilter("number", "=", operateNumber)});
        // No permission item with this number means the operation is unrestricted, so true is
        // returned.
        if (Objects.isNull(query)) {
            return true;
        }
        PermissionService permissionService =
            (PermissionService) ServiceFactory.getService(PermissionService.class);
        // The item's id, read as a string, names the permission checked for the current request's
        // user on pageId.
        return permissionService.hasSpecificPerm(RequestContext.get().getCurrUserId(),
            "soecadm", pageId, query.getString("id"));
    }
}
