// Stand-in for the sibling module's internal coordination notices (cadre and backup-cadre consumers): each notice is kept as a log row.
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The consumers themselves are not rebuilt: a notice is stored in {@code soebs_coordinatelog}
 * (a plain entity name of this stand-in) with its api, bill, event source and person ids.
 */
public class InnerCoordinateApplicationService {

    private static final String LOG_ENTITY = "soebs_coordinatelog";

    /** Notice that a person's cadre role may have changed. */
    public void cadmAppRemCadreConsumerApi(Long billId, String eventSource, boolean isChangeCadreInfo,
                                           Map<String, Long> personInfo) {
        DynamicObject log = newLog("cadre", billId, eventSource, personInfo);
        log.set("ischangecadreinfo", isChangeCadreInfo);
        new HRBaseServiceHelper(LOG_ENTITY).saveOne(log);
    }

    /** Notice to the backup-cadre consumer, with the cadre category concerned. */
    public void cadmAppRemBakCadreConsumerApi(Long billId, String eventSource, Map<String, Long> personInfo,
                                              Long cadreType) {
        DynamicObject log = newLog("bakcadre", billId, eventSource, personInfo);
        log.set("cadretype", cadreType);
        new HRBaseServiceHelper(LOG_ENTITY).saveOne(log);
    }

    private DynamicObject newLog(String api, Long billId, String eventSource, Map<String, Long> personInfo) {
        DynamicObject log = new HRBaseServiceHelper(LOG_ENTITY).generateEmptyDynamicObject();
        log.set("api", api);
        log.set("billid", billId);
        log.set("eventsource", eventSource);
        if (personInfo != null) {
            log.set("person", personInfo.get("person_id"));
            log.set("employee", personInfo.get("employee_id"));
            log.set("cmpemp", personInfo.get("cmpemp_id"));
            log.set("depemp", personInfo.get("depemp_id"));
        }
        log.set("createtime", new Date());
        return log;
    }
}
