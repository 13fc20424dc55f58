// Stand-in for the hrcs strategy service: finds the HR business unit of an org from the strategy rows of
// the in-memory store (entity hrcs_hrbustrategy: org, businesstype, hrbu; the code names no entity here),
// taking the nearest org above when the org has none.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HrcsStrategyService {

    private HrcsStrategyService() {
    }

    /** [org id -> business type ids, businessObjectId] -> {orgId, businessType, hrBuId} per org and type found. */
    public static Object getHrBuByBusinessType(Object[] args) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[0]).entrySet()) {
            long orgId = Rows.id(entry.getKey());
            List<Long> chain = new ArrayList<>();
            chain.add(orgId);
            chain.addAll(HaosAdminOrgQueryService.ancestors(orgId));
            for (Long type : Rows.ids(entry.getValue())) {
                for (Long org : chain) {
                    long hrBu = Rows.where("hrcs_hrbustrategy", r -> Rows.id(r.get("org")) == org
                            && Rows.id(r.get("businesstype")) == type).stream()
                            .mapToLong(r -> Rows.id(r.get("hrbu"))).findFirst().orElse(0L);
                    if (hrBu != 0L) {
                        Map<String, Long> found = new LinkedHashMap<>();
                        found.put("orgId", orgId);
                        found.put("businessType", type);
                        found.put("hrBuId", hrBu);
                        result.add(found);
                        break;
                    }
                }
            }
        }
        return result;
    }
}
