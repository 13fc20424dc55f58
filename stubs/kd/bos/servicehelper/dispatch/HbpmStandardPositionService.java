// Stand-in for the hbpm position service: adds, enables and disables dark (temporary) positions as
// position rows (hbpm_positionhr, flag isdarkposition) of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HbpmStandardPositionService {

    static final String POSITION = "hbpm_positionhr";

    private HbpmStandardPositionService() {
    }

    /** [[{user, effect, org, standardposition}]] -> {success, data: each request plus "position", the new id}. */
    public static Object addDarkPosition(Object[] args) {
        return addDark(args[0], "standardposition", "stposition", HbpmStandardPositionQueryService.STPOSITION);
    }

    /** [[{user, effect, org, job}]] -> {success, data: each request plus "position", the new id}. */
    public static Object addDarkPositionByJob(Object[] args) {
        return addDark(args[0], "job", "job", "hbjm_jobhr");
    }

    /** [[{position}]] -> {success, data: each request plus its "success"}: the positions enabled. */
    public static Object enableDarkPosition(Object[] args) {
        return setEnable(args[0], "1");
    }

    /** [[{position}]] -> {success, data: each request plus its "success"}: the positions disabled. */
    public static Object disableDarkPosition(Object[] args) {
        return setEnable(args[0], "0");
    }

    private static Map<String, Object> addDark(Object requests, String key, String field, String sourceEntity) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object item : (List<?>) requests) {
            Map<String, Object> request = new LinkedHashMap<>((Map<String, Object>) item);
            DynamicObject source = Rows.byId(sourceEntity, request.get(key));
            DynamicObject position = Rows.newRow(POSITION);
            position.set("name", source == null ? null : source.get("name"));
            position.set(field, Rows.id(request.get(key)));
            position.set("adminorg", Rows.id(request.get("org")));
            position.set("person", Rows.id(request.get("user")));
            position.set("effectdate", request.get("effect"));
            position.set("isdarkposition", "1");
            position.set("enable", "1");
            request.put("position", Rows.save(position));
            data.add(request);
        }
        return Rows.answer(true, data, null);
    }

    private static Map<String, Object> setEnable(Object requests, String enable) {
        List<Map<String, Object>> data = new ArrayList<>();
        boolean all = true;
        for (Object item : (List<?>) requests) {
            Map<String, Object> request = new LinkedHashMap<>((Map<String, Object>) item);
            DynamicObject position = Rows.byId(POSITION, request.get("position"));
            if (position != null) {
                position.set("enable", enable);
                Rows.save(position);
            }
            request.put("success", position != null);
            all &= position != null;
            data.add(request);
        }
        return Rows.answer(all, data, all ? null : "position not found");
    }
}
