/*
 * Loads the administrative organizations offered as company choices. It combines the current
 * user's admin-org permission filter with an org-type filter, and reads the matching records
 * through a shared helper.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BatchF7SelectValidatorService {


    private static HRBaseServiceHelper adminOrgHelper = HRBaseServiceHelper.create("haos_adminorghr");

    /**
     * 公司信息过滤
     */
    public static DynamicObject[] getCompanyValidator() {
        // 根据管理范围控制显示的行政组织数据
        QFilter adminOrgFilter = AuthorityDomainService.getAdminOrgFilter("id");
        // 根据组织类型过滤查询出公司信息
        adminOrgFilter.and(new QFilter("orgtype.adminorgtypestd.id", "in", ImmutableList.of(1010L, 1020L)));
        // The result holds only orgs that pass both the permission filter and one of the two
        // listed org-type standards.
        return adminOrgHelper.loadDynamicObjectArray(adminOrgFilter.toArray());
    }
}
