// Stand-in for the hbjm job level/grade service: expands level and grade ranges over the level
// (hbjm_joblevelhr) and grade (hbjm_jobgradehr) rows of the in-memory store, ordered by seq within the
// scheme of the low bound (joblevelscm / jobgradescm).
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public final class HbjmJobLevelGradeService {

    private static final String LEVEL = "hbjm_joblevelhr";
    private static final String GRADE = "hbjm_jobgradehr";

    private HbjmJobLevelGradeService() {
    }

    /** [positionIds] -> {code 200, data: position id (text) -> {joblevel, jobgrade}: the rows within its bounds}. */
    public static Object getJobLevelGradeRangeInfo(Object[] args) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Long positionId : Rows.ids(args[0])) {
            DynamicObject position = Rows.byId(HbpmStandardPositionService.POSITION, positionId);
            if (position == null) {
                continue;
            }
            Map<String, Object> ranges = new LinkedHashMap<>();
            ranges.put("joblevel", range(LEVEL, position.get("lowjoblevel"), position.get("highjoblevel")));
            ranges.put("jobgrade", range(GRADE, position.get("lowjobgrade"), position.get("highjobgrade")));
            data.put(String.valueOf(positionId), ranges);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }

    /**
     * [[{lowjobgrade, highjobgrade} or {lowjoblevel, highjoblevel}]] -> {success, data: per request
     * {jobGradeRang: {ranges}} or {jobLevelRang: {ranges}}}.
     */
    public static Object getJobGradeAndLevelRange(Object[] args) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object item : (List<?>) args[0]) {
            Map<?, ?> request = (Map<?, ?>) item;
            boolean grade = request.containsKey("lowjobgrade");
            Map<String, Object> rang = new LinkedHashMap<>();
            rang.put("ranges", grade ? range(GRADE, request.get("lowjobgrade"), request.get("highjobgrade"))
                    : range(LEVEL, request.get("lowjoblevel"), request.get("highjoblevel")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put(grade ? "jobGradeRang" : "jobLevelRang", rang);
            data.add(answer);
        }
        return Rows.answer(true, data, null);
    }

    /** The rows from the low to the high bound by seq (empty when a bound is unknown). */
    private static List<DynamicObject> range(String entity, Object lowRef, Object highRef) {
        DynamicObject low = Rows.byId(entity, Rows.id(lowRef));
        DynamicObject high = Rows.byId(entity, Rows.id(highRef));
        if (low == null || high == null) {
            return new ArrayList<>();
        }
        String scheme = LEVEL.equals(entity) ? "joblevelscm" : "jobgradescm";
        long schemeId = Rows.id(low.get(scheme));
        int from = Math.min(low.getInt("seq"), high.getInt("seq"));
        int to = Math.max(low.getInt("seq"), high.getInt("seq"));
        return Rows.where(entity, r -> (schemeId == 0L || Rows.id(r.get(scheme)) == schemeId)
                        && r.getInt("seq") >= from && r.getInt("seq") <= to).stream()
                .sorted(Comparator.comparingInt(r -> r.getInt("seq"))).collect(Collectors.toList());
    }
}
