// Stand-in for the SDK's authority-org service: the admin orgs a registration belongs to, from its entries.
package kd.sdk.sihc.soecadm.business.service.auth;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class AuthOrgService {

    /**
     * Ids of the admin orgs of the registration's appointment entries ("aentryentity.aorg") and
     * removal entries ("rentryentity.rorg"); rows without an org are skipped.
     */
    public Set<Long> getAppRemRegAuthOrgs(DynamicObject appRemReg) {
        Set<Long> orgs = new LinkedHashSet<>();
        if (appRemReg == null) {
            return orgs;
        }
        collect(appRemReg, "aentryentity", "aorg", orgs);
        collect(appRemReg, "rentryentity", "rorg", orgs);
        orgs.remove(0L);
        return orgs;
    }

    private static void collect(DynamicObject bill, String entry, String field, Set<Long> orgs) {
        if (!bill.containsProperty(entry)) {
            return;
        }
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            if (row.get(field) != null) {
                orgs.add(row.getLong(field));
            }
        }
    }
}
