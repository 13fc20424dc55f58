// Stand-in for the SDK's org-process source: an employee's org-process records, read from the record rows of the store.
package kd.sdk.sihc.soecadm.business.service.orgProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Cadres' records are rows of "soebs_cadreorgprocess", other staff's of "soebs_stafforgprocess"
 * (entity names of this stand-in), each with the fields employee, processingdetail,
 * processingdate, enddate, processingtype, processingresult, handleopi and impactperiod.
 */
public class OrgProcessExternalService {

    private static final String CADRE_ENTITY = "soebs_cadreorgprocess";
    private static final String STAFF_ENTITY = "soebs_stafforgprocess";

    /** Employee id to the list of its records (plain maps); employees without records are left out. */
    public Map<Long, Object> getCadreOrgProcess(Collection<Long> employeeIds) {
        return read(CADRE_ENTITY, employeeIds);
    }

    /** As {@link #getCadreOrgProcess(Collection)}, for employees who are not cadres. */
    public Map<Long, Object> getStaffOrgProcess(Collection<Long> employeeIds) {
        return read(STAFF_ENTITY, employeeIds);
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Object> read(String entity, Collection<Long> employeeIds) {
        Map<Long, Object> result = new HashMap<>(16);
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter("employee", "in", new ArrayList<>(employeeIds))});
        for (DynamicObject row : rows) {
            HashMap<String, Object> record = new HashMap<>(8);
            record.put("processingdetail", row.getString("processingdetail"));
            record.put("processingdate", row.getDate("processingdate"));
            record.put("enddate", row.getDate("enddate"));
            record.put("processingtype", row.getString("processingtype"));
            record.put("processingresult", row.getString("processingresult"));
            record.put("handleopi", row.getString("handleopi"));
            record.put("impactperiod", row.get("impactperiod") == null ? null : row.getInt("impactperiod"));
            ((List<Map<String, Object>>) result.computeIfAbsent(row.getLong("employee"), k -> new ArrayList<>()))
                    .add(record);
        }
        return result;
    }
}
