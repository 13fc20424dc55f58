// Stand-in for the SDK's activity-group instance service: the activities planned for each bill, kept in rows of hrcs_activitygroupins.
package kd.sdk.sihc.soecadm.business.service.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * One hrcs_activitygroupins row per business bill (an appointment/removal item): bizbillid,
 * appremregid, scheme, and an entry "entryentity" of the planned activities with the fields
 * activity (hrcs_activity id), activitytype ("1" required, "0" optional), status ("1" in the
 * process) and seq (order in the process). The activity scheme (any entity, found by its id) lists
 * its activities in the entry "actschemeentry" (activity, and optionally activitytype and seq).
 */
public class ActivityGroupInsCommonService {

    private static final String ENTITY = "hrcs_activitygroupins";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The activity-group instance of the business bill, or null. */
    public DynamicObject queryActivityGroupInsById(long billId) {
        return helper.loadDynamicObject(new QFilter[]{new QFilter("bizbillid", "=", billId)});
    }

    /** Business bill id to its planned activities ({activity, activitytype, status, seq}); bills without an instance are left out. */
    public Map<Long, List<Map<String, Object>>> queryActivityGroupInsByIds(List<Long> billIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>(16);
        if (billIds == null || billIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("bizbillid", "in", new ArrayList<>(billIds))});
        for (DynamicObject row : rows) {
            List<Map<String, Object>> activities = result.computeIfAbsent(row.getLong("bizbillid"), k -> new ArrayList<>());
            for (DynamicObject entry : row.getDynamicObjectCollection("entryentity")) {
                Map<String, Object> activity = new HashMap<>(8);
                activity.put("activity", entry.getLong("activity"));
                activity.put("activitytype", entry.getString("activitytype"));
                activity.put("status", entry.getString("status"));
                activity.put("seq", entry.getInt("seq"));
                activities.add(activity);
            }
        }
        return result;
    }

    /** Replaces the planned activities of the bill's instance with the given ones; nothing when the bill has no instance. */
    public void updateActivityGroupIns(Long billId, List<Map<String, Object>> activities) {
        DynamicObject row = queryActivityGroupInsById(billId == null ? 0L : billId);
        if (row == null) {
            return;
        }
        DynamicObjectCollection entries = row.getDynamicObjectCollection("entryentity");
        entries.clear();
        int seq = 0;
        for (Map<String, Object> activity : activities) {
            seq++;
            addEntry(entries, activity, seq);
        }
        helper.saveOne(row);
    }

    /** Deletes the instances of the business bill, or of all items of the registration when the id is a registration's. */
    public void deleteActivityGroupInsById(Long id) {
        helper.deleteByFilter(new QFilter[]{new QFilter("bizbillid", "=", id).or(new QFilter("appremregid", "=", id))});
    }

    /**
     * Creates the bill's instance from the scheme's activities (only the given activity ids when
     * that list is not null) and returns it.
     */
    public DynamicObject generateActivityGroupIns(long billId, long schemeId, DynamicObject bill, List<Long> activityIds) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("bizbillid", billId);
        row.set("appremregid", bill == null || !bill.containsProperty("appremregid") ? null : bill.getLong("appremregid"));
        row.set("scheme", schemeId);
        DynamicObjectCollection entries = row.getDynamicObjectCollection("entryentity");
        int seq = 0;
        for (Map<String, Object> activity : mateActivityGroup(schemeId, bill)) {
            if (activityIds == null || activityIds.contains((Long) activity.get("activity"))) {
                seq++;
                addEntry(entries, activity, seq);
            }
        }
        helper.saveOne(row);
        return row;
    }

    /** The scheme's activities for the bill ({activity, activitytype, status "1", seq}); empty when the scheme is unknown. */
    public List<Map<String, Object>> mateActivityGroup(long schemeId, DynamicObject bill) {
        List<Map<String, Object>> activities = new ArrayList<>();
        DynamicObject scheme = MemoryStore.lookup(schemeId);
        if (scheme == null || !scheme.containsProperty("actschemeentry")) {
            return activities;
        }
        int index = 0;
        for (DynamicObject entry : scheme.getDynamicObjectCollection("actschemeentry")) {
            index++;
            long activityId = entry.getLong("activity");
            if (activityId == 0L) {
                continue;
            }
            String type = entry.containsProperty("activitytype") ? entry.getString("activitytype") : null;
            Map<String, Object> activity = new HashMap<>(8);
            activity.put("activity", activityId);
            activity.put("activitytype", type == null || type.isEmpty() ? "1" : type);
            activity.put("status", "1");
            activity.put("seq", entry.containsProperty("seq") && entry.getInt("seq") > 0 ? entry.getInt("seq") : index);
            activities.add(activity);
        }
        return activities;
    }

    private static void addEntry(DynamicObjectCollection entries, Map<String, Object> activity, int defaultSeq) {
        DynamicObject entry = entries.addNew();
        entry.set("activity", DynamicObject.toLong(activity.get("activity")));
        entry.set("activitytype", activity.get("activitytype") == null ? null : String.valueOf(activity.get("activitytype")));
        entry.set("status", activity.get("status") == null ? null : String.valueOf(activity.get("status")));
        Object seq = activity.get("seq");
        entry.set("seq", seq == null ? defaultSeq : (int) DynamicObject.toLong(seq));
    }
}
