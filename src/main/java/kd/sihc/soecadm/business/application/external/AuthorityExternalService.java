/*
 * Wraps remote permission and organization queries. Each method makes one dispatched call through
 * HRMServiceHelper and casts the untyped answer to the type it expects. Most methods take the
 * current user from RequestContext rather than from a parameter, so they must run inside a request
 * that has a logged-in user. The data-rule methods return a QFilter that callers can add to their
 * own queries. The one-argument getDataRule overload delegates to the three-argument form with a
 * fixed permission item and no custom parameters.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public class AuthorityExternalService {

    public static AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String appId, String entityNumber, String permItemId, boolean isIncludePartTime) {
        // Forwards the caller's user, app, entity and permission item, together with the fixed
        // dimension "authorg" and an empty option map.
        return (AuthorizedOrgResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgs", new Object[]{userId, appId, entityNumber, permItemId, "authorg", new HashMap<>(16)});
    }

    public static List<Long> getTemplateAuthorizedAdminOrgs(){
        // Unlike getAuthorizedAdminOrgs, the app, entity, permission item and "admorg" dimension
        // are all fixed here; only the current user changes per request.
        Object[] invokeParam = {RequestContext.get().getCurrUserId(), "soebs", "soebs_temmanage", "47150e89000000ac", "admorg", Collections.emptyMap()};
        AuthorizedOrgResult authorizedOrgResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", invokeParam);
        // Only the list of permitted org ids is passed back to the caller.
        List<Long> userHasPermOrgIds = authorizedOrgResult.getHasPermOrgs();
        return userHasPermOrgIds;
    }

    /**
     * 获取全部行政组织
     */
    public static List<Long> getAllAdminOrgs(boolean enableVersionFilter) {
        return (List<Long>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAllAdminOrgs", new Object[]{enableVersionFilter});
    }

    public static DimValueResult getDimValueResult(String appID, String entityNum){
        // Goes through invokeBizService with the "hrmp" cloud named explicitly, and asks for the
        // "orgdesign" dimension values of the current user.
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService",
                "getEntityDimValue",
                new Object[]{RequestContext.get().getCurrUserId(), appID, entityNum, "47150e89000000ac",
                        "orgdesign"});
        return result;
    }

    /**
     * 批量查询组织的下级组织
     */
    public static List<Map<String,Object>> batchGetAllSubOrg(List<Long> orgIdList) {
        // The current time is sent as the query date, so the returned sub-organizations reflect
        // the state at the moment of the call.
        return (List<Map<String,Object>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "batchGetAllSubOrg", new Object[]{orgIdList, new Date()});
    }

    /**
     * 获取数据规则
     *
     * @param appNum 业务实体
     * @return QFilter
     */
    public static QFilter getDataRule(String appNum) {
        // Uses the same fixed permission item string as the other calls in this class, with null
        // custom parameters.
        return getDataRule(appNum, "47150e89000000ac", null);
    }

    /**
     * 获取数据规则
     *
     * @param appNum      业务实体
     * @param pointApp    权限项
     * @param permFilters 自定义参数
     * @return QFilter
     */
    public static QFilter getDataRule(String appNum, String pointApp, Map<String, Object> permFilters) {
        long userId = RequestContext.get().getCurrUserId();
        // The app slot is always "soecadm"; the caller's appNum fills the entity slot of the
        // remote call.
        Object[] invokeParams = {userId, "soecadm", appNum, pointApp, permFilters};
        return (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", invokeParams);
    }

}
