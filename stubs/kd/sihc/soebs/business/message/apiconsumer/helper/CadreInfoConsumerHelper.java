// Stand-in for the sibling module's cadre-info helper: cadre rows (hrpi_empcadre) and core-HR change details.
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CadreInfoConsumerHelper {

    private static QFilter inForce() {
        return new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("businessstatus", "=", "1"))
                .and(new QFilter("datastatus", "in", new String[]{"0", "1"}));
    }

    /** Current in-force cadre rows of the employees. */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        QFilter filter = new QFilter("employee", "in", employeeIds).and(inForce());
        return new HRBaseServiceHelper("hrpi_empcadre").loadDynamicObjectArray(new QFilter[]{filter});
    }

    /** True when the employee has a current in-force cadre row. */
    public static boolean isCadreOrNot(Long employeeId) {
        return getCadreByEmployeeIdsEffect(Collections.singletonList(employeeId)).length > 0;
    }

    /**
     * The change detail of a core-HR change record (the "data" of the change service's answer):
     * "data" holds the changed records with "entity", "chgmode", "idbefore" and "idafter".
     * Empty when the service reports no success.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getChgInfoByRecordId(Long recordId) {
        Map<String, Object> answer = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
        if (answer == null || !Boolean.TRUE.equals(answer.get("success")) || answer.get("data") == null) {
            return Collections.emptyMap();
        }
        return (Map<String, Object>) answer.get("data");
    }

    /**
     * Id of the record of the entity in the change detail: idafter for an added record ("0"),
     * else idbefore; null when the entity did not change.
     */
    @SuppressWarnings("unchecked")
    public static Long getPersonInfoId(Map<String, Object> chgInfo, String entityName) {
        Object data = chgInfo == null ? null : chgInfo.get("data");
        if (!(data instanceof List)) {
            return null;
        }
        for (Map<String, Object> item : (List<Map<String, Object>>) data) {
            if (entityName.equals(item.get("entity"))) {
                Object id = "0".equals(item.get("chgmode")) ? item.get("idafter") : item.get("idbefore");
                return id == null ? null : ((Number) id).longValue();
            }
        }
        return null;
    }
}
