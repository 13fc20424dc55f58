// Stand-in for the hrpi person service: answers from the person (hrpi_person), contact (hrpi_percontact),
// employment (hrpi_empentrel) and assignment (hrpi_empposorgrel) rows of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public final class HrpiPersonService {

    static final String PERSON = "hrpi_person";
    static final String ASSIGNMENT = "hrpi_empposorgrel";

    private HrpiPersonService() {
    }

    /** [personId] -> the person row as a map (empty when unknown). */
    public static Object getPersonBaseInfo(Object[] args) {
        DynamicObject person = Rows.byId(PERSON, Rows.arg(args, 0));
        return person == null ? new HashMap<String, Object>() : Rows.toMap(person);
    }

    /**
     * [{phone, fuzzyFlag}] -> {success, data}: one map per person whose contact phone matches (exactly,
     * or containing it when fuzzy), with the person's employment under "hrpi_empentrel".
     */
    public static Object getPersonInfoFuzzy(Object[] args) {
        Map<?, ?> query = (Map<?, ?>) Rows.arg(args, 0);
        String phone = String.valueOf(query.get("phone"));
        boolean fuzzy = Boolean.TRUE.equals(query.get("fuzzyFlag"));
        Set<Long> personIds = new LinkedHashSet<>();
        for (DynamicObject contact : Rows.where("hrpi_percontact", Rows::current)) {
            String own = contact.getString("phone");
            if (own != null && (fuzzy ? own.contains(phone) : own.equals(phone))) {
                personIds.add(Rows.id(contact.get("person")));
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long personId : personIds) {
            DynamicObject person = Rows.byId(PERSON, personId);
            Map<String, Object> item = person == null ? new HashMap<>() : Rows.toMap(person);
            item.put("person_id", personId);
            Rows.where("hrpi_empentrel", r -> Rows.current(r) && Rows.id(r.get("person")) == personId).stream()
                    .findFirst()
                    .ifPresent(rel -> item.put("hrpi_empentrel", Rows.toMap(rel, "laborrelstatus.labrelstatuscls.id")));
            data.add(item);
        }
        return Rows.answer(true, data, null);
    }

    /** [personId] -> the person's current primary assignment with the latest start date (empty when none). */
    public static Object getPrimaryEmpposorgrel(Object[] args) {
        long personId = Rows.id(Rows.arg(args, 0));
        return Rows.where(ASSIGNMENT, r -> Rows.current(r) && Rows.id(r.get("person")) == personId
                        && "1".equals(r.getString("isprimary"))).stream()
                .max(Comparator.comparing(r -> r.getDate("startdate") == null ? new Date(0L) : r.getDate("startdate")))
                .map(r -> Rows.toMap(r))
                .orElseGet(HashMap::new);
    }

    /** [personId] or [postType, personIds] -> the current assignments of the persons (of that post type). */
    public static Object listEmpposorgrels(Object[] args) {
        boolean byType = args.length > 1;
        String postType = byType ? String.valueOf(args[0]) : null;
        List<Long> personIds = Rows.ids(byType ? args[1] : args[0]);
        return Rows.toMaps(Rows.where(ASSIGNMENT, r -> Rows.current(r) && personIds.contains(Rows.id(r.get("person")))
                && (postType == null || postType.equals(String.valueOf(Rows.id(r.get("postype"))))
                        || postType.equals(r.getString("postype.number")))));
    }

    /** [personId] -> the admin org ids of the person's current assignments. */
    public static Object listPersonOrgIds(Object[] args) {
        long personId = Rows.id(Rows.arg(args, 0));
        return Rows.where(ASSIGNMENT, r -> Rows.current(r) && Rows.id(r.get("person")) == personId).stream()
                .map(r -> Rows.id(r.get("adminorg"))).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }
}
