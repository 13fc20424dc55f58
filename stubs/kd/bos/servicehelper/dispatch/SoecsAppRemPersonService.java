// Stand-in for the soecs appointee service: keeps the appointee rows (soecs_appremperson: type "0" inner
// with employee/person, "1" outer; name, number, telephone) of the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;

public final class SoecsAppRemPersonService {

    static final String APPREMPERSON = "soecs_appremperson";

    private SoecsAppRemPersonService() {
    }

    /** [appointee] -> its id: stored over the row of the same id, or of the same name and telephone, or new. */
    public static Object saveOrUpdate(Object[] args) {
        DynamicObject given = (DynamicObject) args[0];
        DynamicObject row = Rows.byId(APPREMPERSON, given.getPkValue());
        if (row == null) {
            row = byNameAndPhone(given.getString("name"), given.getString("telephone"));
        }
        if (row == null) {
            row = Rows.newRow(APPREMPERSON);
        }
        for (String key : given.keys()) {
            if (!"id".equals(key)) {
                row.set(key, given.get(key));
            }
        }
        return Rows.save(row);
    }

    /** [employee] -> the id of the employee's inner appointee (made from the employee when new). */
    public static Object saveOrUpdateByEmployee(Object[] args) {
        return byEmployee(Rows.id(args[0]));
    }

    /** [employeeIds] -> the ids of the employees' inner appointees. */
    public static Object saveOrUpdateByEmployees(Object[] args) {
        return Rows.ids(args[0]).stream().map(SoecsAppRemPersonService::byEmployee).collect(Collectors.toList());
    }

    /** [id] or [name, telephone] -> the appointee row, or null. */
    public static Object queryOne(Object[] args) {
        return args.length > 1 ? byNameAndPhone((String) args[0], (String) args[1]) : Rows.byId(APPREMPERSON, args[0]);
    }

    /** [name, telephone] -> (whether a person of that name has that contact phone, the appointee row or null). */
    public static Object queryWithIsExistInnerPerson(Object[] args) {
        String name = (String) args[0];
        String phone = (String) args[1];
        boolean inner = Rows.where("hrpi_percontact", r -> Rows.current(r) && Objects.equals(phone, r.getString("phone")))
                .stream().anyMatch(r -> Objects.equals(name, r.getString("person.name")));
        return Pair.of(inner, byNameAndPhone(name, phone));
    }

    private static DynamicObject byNameAndPhone(String name, String phone) {
        return Rows.where(APPREMPERSON, r -> Objects.equals(name, r.getString("name"))
                && Objects.equals(phone, r.getString("telephone"))).stream().findFirst().orElse(null);
    }

    private static Long byEmployee(long employeeId) {
        List<DynamicObject> found = Rows.where(APPREMPERSON, r -> Rows.id(r.get("employee")) == employeeId);
        if (!found.isEmpty()) {
            return Rows.id(found.get(0).getPkValue());
        }
        DynamicObject employee = Rows.byId(HrpiEmployeeService.EMPLOYEE, employeeId);
        if (employee == null) {
            throw new IllegalArgumentException("soecs AppRemPersonMService: no employee " + employeeId);
        }
        DynamicObject row = Rows.newRow(APPREMPERSON);
        row.set("type", "0");
        row.set("employee", employeeId);
        row.set("person", Rows.id(employee.get("person")));
        row.set("name", employee.get("person.name"));
        row.set("number", employee.getString("empnumber"));
        row.set("telephone", Rows.where("hrpi_percontact", r -> Rows.id(r.get("person")) == Rows.id(employee.get("person")))
                .stream().map(r -> r.getString("phone")).findFirst().orElse(null));
        return Rows.save(row);
    }
}
