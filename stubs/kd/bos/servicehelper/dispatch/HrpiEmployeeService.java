// Stand-in for the hrpi employee service: answers from the employee rows (hrpi_employee) and the rows of
// the employee's attached entities in the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;

public final class HrpiEmployeeService {

    static final String EMPLOYEE = "hrpi_employee";

    private HrpiEmployeeService() {
    }

    /** [employeeId] -> the employee row as a map (empty when unknown). */
    public static Object getEmployee(Object[] args) {
        DynamicObject employee = Rows.byId(EMPLOYEE, Rows.arg(args, 0));
        return employee == null ? new HashMap<String, Object>() : Rows.toMap(employee);
    }

    /** [employeeIds] -> the known employee rows as maps. */
    public static Object listEmployees(Object[] args) {
        return Rows.ids(Rows.arg(args, 0)).stream().map(id -> Rows.byId(EMPLOYEE, id))
                .filter(row -> row != null).map(row -> Rows.toMap(row)).collect(Collectors.toList());
    }

    /**
     * [ids, sign] -> id to whether the employee is in service: its row exists and its business status is
     * "1" or unset. With sign "person" the ids are person ids (any in-service employee of the person).
     */
    public static Object checkEmployeeStatus(Object[] args) {
        boolean byPerson = "person".equals(Rows.arg(args, 1));
        Map<Long, Boolean> status = new LinkedHashMap<>();
        for (Long id : Rows.ids(Rows.arg(args, 0))) {
            List<DynamicObject> employees = byPerson
                    ? Rows.where(EMPLOYEE, r -> Rows.current(r) && Rows.id(r.get("person")) == id)
                    : Rows.where(EMPLOYEE, r -> Rows.id(r.get("id")) == id);
            status.put(id, employees.stream()
                    .anyMatch(r -> "1".equals(StringUtils.defaultIfEmpty(r.getString("businessstatus"), "1"))));
        }
        return status;
    }

    /** [employeeIds, "a,b.c", entity] -> the employees' current rows of the entity, holding the named properties. */
    public static Object listBatchPropEmployeeAttachs(Object[] args) {
        List<Long> employeeIds = Rows.ids(args[0]);
        String[] props = String.valueOf(args[1]).split(",");
        return Rows.where(String.valueOf(args[2]), r -> Rows.current(r) && employeeIds.contains(Rows.id(r.get("employee"))))
                .stream().map(row -> {
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (String prop : props) {
                        Object value = row.get(prop.trim());
                        map.put(prop.trim(), value instanceof DynamicObject ? Rows.id(value) : value);
                    }
                    return map;
                }).collect(Collectors.toList());
    }

    /** [employeeId, entity] -> the employee's current rows of the entity as maps. */
    public static Object listEmployeeAttachs(Object[] args) {
        long employeeId = Rows.id(args[0]);
        return Rows.toMaps(Rows.where(String.valueOf(args[1]),
                r -> Rows.current(r) && Rows.id(r.get("employee")) == employeeId));
    }
}
