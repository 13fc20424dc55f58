/*
 * Works out the current user's admin-organization permissions for appointment and removal
 * registration and turns them into query filters. getAdminOrgFilter asks getUserAdminOrg for the
 * permitted org ids and wraps them in an "in" filter. setOrgDesignRange limits an F7 organization
 * lookup to the dimension values the external authority service returns.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;

/**
 * 管理范围控制
 **/
public class AuthorityDomainService {
   
    private static final Log logger = LogFactory.getLog(AuthorityDomainService.class);
    /**
     * 获取用户的管理范围过滤条件
     * 将该用户在任免登记下的管理范围作为过滤条件
     */
    public static QFilter getAdminOrgFilter(String fieldName) {
        // Uses the current request user together with fixed app, entity and permission item
        // identifiers.
        List<Long> userAdminOrg = getUserAdminOrg(RequestContext.get().getCurrUserId(), "soecadm", "soecadm_appremreg", "47150e89000000ac");
        logger.info("getAdminOrgFilter userAdminOrg :{}", userAdminOrg);
        // Builds the "in" filter directly from the returned list, with no check for an empty list.
        return new QFilter(fieldName, "in", userAdminOrg);
    }

    /**
     * 获取用户在当前功能点下的权限
     */
    @SuppressWarnings("PMD.UseVarargs")
    public static List<Long> getUserAdminOrg(Long userId, String appId, String entityNumber, String permId) {
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getAuthorizedAdminOrgs(userId, appId, entityNumber, permId, false);
        logger.info("AuthorityDomainService.getUserAdminOrg.authorizedAdminOrgs->{}", authorizedAdminOrgs);
        // Holding all-org permission returns the full admin org list instead of the explicit
        // permitted list.
        if (authorizedAdminOrgs.isHasAllOrgPerm()) {
            return AuthorityExternalService.getAllAdminOrgs(false);
        } else {
            return authorizedAdminOrgs.getHasPermOrgs();
        }
    }

    /**
     * 设置组织使用类型查询组织管理组织时的单据过滤范围
     */
    @SuppressWarnings("unchecked")
    public static void setOrgDesignRange(BeforeF7SelectEvent beforeF7SelectEvent) {
        DimValueResult result = AuthorityExternalService.getDimValueResult("3CUZVOXOG9E8", "soecadm_appremreg");
        logger.info("AuthorityDomainService.setOrgDesignRange.result->{}", result);
        // With no dimension result, a filter on id = -1 is added rather than leaving the lookup
        // unrestricted.
        if (result == null) {
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", -1));
            return;
        }
        // When the result covers all values, the lookup is left as is. Otherwise each dimension
        // value is converted to a long id and set as the list's usable org ids.
        if (!result.isAll()) {
            List<Long> ids = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            result.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setUseOrgIds(ids);
        }

    }
}
