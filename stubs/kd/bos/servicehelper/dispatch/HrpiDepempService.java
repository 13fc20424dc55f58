// Stand-in for the hrpi department-employment service: answers from the assignment rows
// (hrpi_empposorgrel) of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HrpiDepempService {

    private HrpiDepempService() {
    }

    /** [sign, ids] -> {success, data: id (Long) -> current assignments whose sign field (e.g. employee) is that id}. */
    public static Object listPersonEmpOrgRel(Object[] args) {
        String sign = String.valueOf(args[0]);
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Long id : Rows.ids(args[1])) {
            data.put(id, Rows.toMaps(Rows.where(HrpiPersonService.ASSIGNMENT,
                    r -> Rows.current(r) && Rows.id(r.get(sign)) == id)));
        }
        Map<String, Object> answer = Rows.answer(true, data, null);
        answer.put("msg", "");
        return answer;
    }

    /**
     * [{sign, signList, businessStatus}] -> {success, data: id (as text) -> current assignments whose sign
     * field is that id and, when asked, whose business status is the one given}.
     */
    public static Object listEmpOrgRelGroup(Object[] args) {
        Map<?, ?> param = (Map<?, ?>) args[0];
        String sign = String.valueOf(param.get("sign"));
        Object status = param.get("businessStatus");
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Long id : Rows.ids(param.get("signList"))) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DynamicObject r : Rows.where(HrpiPersonService.ASSIGNMENT, r -> Rows.current(r) && Rows.id(r.get(sign)) == id)) {
                if (status == null || status.toString().equals(r.getString("businessstatus"))) {
                    rows.add(Rows.toMap(r));
                }
            }
            data.put(String.valueOf(id), rows);
        }
        return Rows.answer(true, data, null);
    }

    /** [depempId] -> the current assignment of that department employment, the primary one first (empty when none). */
    public static Object getEmpOrgrel(Object[] args) {
        long depempId = Rows.id(Rows.arg(args, 0));
        return Rows.where(HrpiPersonService.ASSIGNMENT, r -> Rows.current(r) && Rows.id(r.get("depemp")) == depempId)
                .stream().max(Comparator.comparing(r -> "1".equals(r.getString("isprimary"))))
                .map(r -> Rows.toMap(r)).orElseGet(HashMap::new);
    }
}
