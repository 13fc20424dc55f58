/*
 * Builds QFilters that restrict queries to organizations the current user may access. The two F7
 * methods ask the remote hrcs service for admin orgs under app "soecadm" and a fixed permission
 * item. The third method uses the platform PermissionServiceHelper instead. Each method returns
 * one of three filters. It gives the always-false 1 != 1 when no usable result comes back, the
 * always-true 1 = 1 when the user has all-org permission, and otherwise an in-list of the
 * permitted org ids.
 */
package kd.sihc.soecadm.business.application.external;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HrcsBizDataPermissionService {

    /**
     * 获取当前用户有权限的行政组织F7过滤条件
     * @param propKey
     * @return
     */
    public QFilter getUserAdminOrgsF74View(String entityNamber, String propKey) {
        // propKey goes to the remote call and is also the field of the in-list filter built below.
        Object userAdminOrgsF7 = DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
                new Object[]{RequestContext.get().getCurrUserId(), "soecadm", entityNamber,
                        "47150e89000000ac", propKey, Maps.newHashMapWithExpectedSize(0)});
        // 默认无权限
        if (Objects.isNull(userAdminOrgsF7) || !(userAdminOrgsF7 instanceof AuthorizedOrgResult)) {
            // 1 != 1 matches no rows, so a null or wrongly typed answer yields an empty result set
            // rather than an unfiltered one.
            return new QFilter("1", QCP.not_equals, 1);
        }
        // 全部
        if (((AuthorizedOrgResult) userAdminOrgsF7).isHasAllOrgPerm()) {
            // 1 = 1 matches every row, so the query runs unrestricted.
            return new QFilter("1", QCP.equals, 1);
        }
        // 指定范围
        List<Long> hasPermOrgs = ((AuthorizedOrgResult) userAdminOrgsF7).getHasPermOrgs();
        // For example, permitted orgs [10, 20] give the filter propKey in (10, 20).
        QFilter qFilterHasPerOrgs = new QFilter(propKey, QCP.in, hasPermOrgs);
        return qFilterHasPerOrgs;
    }

    /**
     * 获取行政组织F7对应的过滤条件，按filterPropKey过滤
     * @param entityNamber
     * @param propKey
     * @return
     */
    public QFilter getUserAdminOrgF7Filter(String entityNamber, String propKey, String filterPropKey) {
        // 查询权限范围内的行政组织
        Object userAdminOrgsF7 = DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
                new Object[]{RequestContext.get().getCurrUserId(), "soecadm", entityNamber,
                        "47150e89000000ac", propKey, Maps.newHashMapWithExpectedSize(0)});
        // 默认无权限
        if (Objects.isNull(userAdminOrgsF7) || !(userAdminOrgsF7 instanceof AuthorizedOrgResult)) {
            return new QFilter("1", QCP.not_equals, 1);
        }
        // 全部
        if (((AuthorizedOrgResult) userAdminOrgsF7).isHasAllOrgPerm()) {
            return new QFilter("1", QCP.equals, 1);
        }
        // 指定范围
        List<Long> hasPermOrgs = ((AuthorizedOrgResult) userAdminOrgsF7).getHasPermOrgs();
        // This is the only difference from getUserAdminOrgsF74View: the remote call still uses
        // propKey, but the in-list is applied to filterPropKey, so the filtered field can differ
        // from the one the permission was resolved for.
        QFilter qFilterHasPerOrgs = new QFilter(filterPropKey, QCP.in, hasPermOrgs);
        return qFilterHasPerOrgs;
    }

    /**
     * 当前用户有权限的组织过滤条件
     * @param filterPropKey
     * @return
     */
    public QFilter getUserOrgFilter(String filterPropKey) {
        // Unlike the F7 methods, no app, entity or permission item is sent; only the current user
        // id and the flag true are passed.
        HasPermOrgResult permyResult = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(),
                true);
        if (Objects.isNull(permyResult)) {
            return new QFilter("1", QCP.not_equals, 1);
        }
        if (permyResult.hasAllOrgPerm()) {
            return new QFilter("1", QCP.equals, 1);
        }
        // filterPropKey is matched against the org ids reported by the platform result.
        QFilter qFilterHasPerOrgs = new QFilter(filterPropKey, QCP.in, permyResult.getHasPermOrgs());
        return qFilterHasPerOrgs;
    }

}
