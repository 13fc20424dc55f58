// Stand-in for the haos admin-org query service: walks the org tree of the admin-org rows
// (haos_adminorghr, parent in parentorg) of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class HaosAdminOrgQueryService {

    static final String ADMINORG = "haos_adminorghr";

    private HaosAdminOrgQueryService() {
    }

    /**
     * [orgIds, date] -> the org rows below the given orgs (all levels) as maps, those whose effective
     * date range (bsed/bsled, when set) holds the date.
     */
    public static Object batchGetAllSubOrg(Object[] args) {
        Date date = (Date) Rows.arg(args, 1);
        Set<Long> seen = new LinkedHashSet<>(Rows.ids(args[0]));
        List<Long> level = new ArrayList<>(seen);
        List<Map<String, Object>> result = new ArrayList<>();
        while (!level.isEmpty()) {
            List<Long> parents = level;
            level = new ArrayList<>();
            for (DynamicObject org : Rows.where(ADMINORG, r -> Rows.current(r) && parents.contains(Rows.id(r.get("parentorg"))))) {
                if (seen.add(Rows.id(org.get("id"))) && inForce(org, date)) {
                    result.add(Rows.toMap(org));
                    level.add(Rows.id(org.get("id")));
                }
            }
        }
        return result;
    }

    /** The ids of the orgs above the given one, nearest first. */
    static Set<Long> ancestors(long orgId) {
        Set<Long> above = new LinkedHashSet<>();
        DynamicObject org = Rows.byId(ADMINORG, orgId);
        while (org != null && Rows.id(org.get("parentorg")) != 0L && above.add(Rows.id(org.get("parentorg")))) {
            org = Rows.byId(ADMINORG, Rows.id(org.get("parentorg")));
        }
        return above;
    }

    private static boolean inForce(DynamicObject org, Date date) {
        Date start = org.getDate("bsed");
        Date end = org.getDate("bsled");
        return date == null || ((start == null || !start.after(date)) && (end == null || !end.before(date)));
    }
}
