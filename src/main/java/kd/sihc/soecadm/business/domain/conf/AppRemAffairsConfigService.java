/*
 * Loads the record with the fixed id 1010 from the soecadm_appremaffirsconf entity through one
 * shared static HRBaseServiceHelper, and does a fresh load on every getConfig call.
 */
package kd.sihc.soecadm.business.domain.conf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免事务配置
 */
public class AppRemAffairsConfigService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soecadm_appremaffirsconf");

    public DynamicObject getConfig() {
        return SERVICE_HELPER.loadDynamicObject(new QFilter("id", QCP.equals, 1010L));
    }
}
