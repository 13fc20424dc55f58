// Stand-in for the sibling module's admin-org lookup: subordinate orgs from the org rows (haos_adminorghr, field parentorg).
package kd.sihc.soebs.business.application.external;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminorgExternalService {

    /**
     * Ids of the orgs under the given ones: all levels when {@code allLevels}, else the direct
     * children only. The given ids themselves are not included.
     */
    public static Set<Long> getSubAdminOrgList(Set<Long> orgIds, boolean allLevels) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghr");
        Set<Long> result = new HashSet<>();
        Set<Long> level = new HashSet<>(orgIds);
        while (!level.isEmpty()) {
            DynamicObject[] children = helper.query("id,parentorg", new QFilter[]{new QFilter("parentorg", "in", level)});
            Set<Long> next = new HashSet<>();
            for (DynamicObject child : children) {
                long id = child.getLong("id");
                if (!orgIds.contains(id) && result.add(id)) {
                    next.add(id);
                }
            }
            level = allLevels ? next : new HashSet<>();
        }
        return result;
    }
}
