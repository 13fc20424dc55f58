/*
 * Implements the filing service by delegating every call to one shared helper bound to the
 * "soecadm_appremrec" entity, so all methods read and write the same entity.
 */
package kd.sihc.soecadm.business.domain.appremrec.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.appremrec.IAppRemRecDomainService;

/**
 * 拟任免建档service实现类。
 *
 */
public class AppRemRecDomainService implements IAppRemRecDomainService {
    /**
     * 拟任免建档业务逻辑辅助工具类。
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_appremrec");

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return helper.queryOne(selectProperties, filter);
    }

    @Override
    public DynamicObject queryOne(QFilter filter) {
        return helper.queryOne(filter);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }

    @Override
    public void saveOne(DynamicObject appRemRecDy) {
        helper.saveOne(appRemRecDy);
    }

    @Override
    public void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap) {
        // Only the two position-name fields are loaded, selected by the registration id stored in
        // appremregid.
        DynamicObject appRemRecDy =
                queryOne("cpositionname, apositionname", new QFilter("appremregid", "=", appRemRegId));
        // If no filing exists for the registration, the method does nothing and reports nothing.
        if (appRemRecDy != null) {
            // A key missing from valueMap gives null from Map.get, so that field is overwritten
            // with null.
            appRemRecDy.set("cpositionname", valueMap.get("cpositionname"));
            appRemRecDy.set("apositionname", valueMap.get("apositionname"));
            // updateOne writes back the existing record, while saveOne is the path used for new
            // ones.
            helper.updateOne(appRemRecDy);
        }
    }
}
