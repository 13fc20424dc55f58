// Stand-in for the sibling module's person lookups over the hrpi rows of the store.
package kd.sihc.soebs.business.application.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SihcIHRPIPersonService {

    /**
     * Person id to person index id (the "personindexid" of the hrpi_person row; the person id
     * itself when the row has none).
     */
    public static Map<Long, Long> convertPersonId(List<Long> personIds) {
        Map<Long, Long> result = new LinkedHashMap<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_person");
        for (Long personId : personIds) {
            if (personId == null) {
                continue;
            }
            DynamicObject person = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", personId)});
            long pid = person == null ? 0L : person.getLong("personindexid");
            result.put(personId, pid == 0L ? personId : pid);
        }
        return result;
    }

    /** Current in-force cadre rows (hrpi_empcadre) of the employee. */
    public DynamicObject[] getNotValidEmpCadreWithEmployeeId(Long employeeId) {
        QFilter filter = new QFilter("employee", "=", employeeId)
                .and(new QFilter("iscurrentversion", "=", "1"))
                .and(new QFilter("businessstatus", "=", "1"));
        return new HRBaseServiceHelper("hrpi_empcadre").loadDynamicObjectArray(new QFilter[]{filter});
    }

    /** The appointment/removal relation row (hrpi_appointremoverel) with this id, or null. */
    public DynamicObject getAppointRemoveRelDynWithId(Long id) {
        return new HRBaseServiceHelper("hrpi_appointremoverel").loadDynamicObject(new QFilter[]{new QFilter("id", "=", id)});
    }
}
