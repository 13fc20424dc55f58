/*
 * Loads soecadm_demrec bills in full through one shared helper, matching a single ID, a list of
 * IDs or a list of appremregid values.
 */
package kd.sihc.soecadm.business.queryservice.demrec;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public  class DemrecQueryService {

    /**
     * Public and static, so other classes can reach this helper directly without going through
     * these methods.
     */
    public static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_demrec");

    public DynamicObject getBillById(Long id){
        QFilter filter = new QFilter("id", "=",id);
        return hrBaseServiceHelper.loadDynamicObject(filter);
    }
    public DynamicObject[] getBillsByIds(List<Long> ids){
        QFilter filter = new QFilter("id", "in",ids);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }
    /**
     * Matches the appremregid field instead of the primary key, so a single appremreg ID can yield
     * several bills.
     */
    public DynamicObject[] getBillsByAppremregIds(List<Long> appremregIds){
        QFilter filter = new QFilter("appremregid", "in",appremregIds);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

}
