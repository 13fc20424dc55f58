// Stand-in for the hbpm standard-position query service: answers from the standard-position rows
// (hbpm_stposition, admin orgs in its entryentity) and the org tree (haos_adminorghr.parentorg).
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class HbpmStandardPositionQueryService {

    static final String STPOSITION = "hbpm_stposition";

    private HbpmStandardPositionQueryService() {
    }

    /**
     * [orgIds] -> {code 200, data: per org {orgId, standardPositions}}: the standard positions bound to the
     * org, or bound to an org above it with iscontainsu.
     */
    public static Object queryStandardPositionByOrg(Object[] args) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long orgId : Rows.ids(args[0])) {
            Set<Long> above = HaosAdminOrgQueryService.ancestors(orgId);
            List<DynamicObject> positions = Rows.where(STPOSITION, sp -> sp.getDynamicObjectCollection("entryentity")
                    .stream().anyMatch(e -> Rows.id(e.get("adminorg")) == orgId
                            || (e.getBoolean("iscontainsu") && above.contains(Rows.id(e.get("adminorg"))))));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orgId", orgId);
            item.put("standardPositions", positions);
            data.add(item);
        }
        return answer(data);
    }

    /** [ids] -> {code 200, data: the standard-position rows with those ids (null when none)}. */
    public static Object queryStandardPositionDynamicObject(Object[] args) {
        DynamicObject[] rows = Rows.ids(args[0]).stream().map(id -> Rows.byId(STPOSITION, id))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        return answer(rows.length == 0 ? null : rows);
    }

    private static Map<String, Object> answer(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", 200);
        map.put("data", data);
        return map;
    }
}
