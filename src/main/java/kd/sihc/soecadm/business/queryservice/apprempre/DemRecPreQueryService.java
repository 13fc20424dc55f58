/*
 * Loads records of the soecadm_demrecpre entity through one shared helper. Callers either get
 * fully loaded objects matching a filter or only the properties named in selectProperties.
 */
package kd.sihc.soecadm.business.queryservice.apprempre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName : kd.sihc.soecadm.business.queryservice.apprempre.DemRecPreQueryService
 */
public class DemRecPreQueryService {

    /**
     * Created once per class and shared by every instance, so all three queries read the same
     * entity and changing the name here redirects them all.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_demrecpre");

    public DynamicObject queryDynamicObjectByFilter(QFilter qFilter) {
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject[] queryDynamicObjectsByFilters(QFilter[] qFilters) {
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject[] queryDynamicObjectsWithPropertiesByFilters(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }
}
