/*
 * Reads "soecadm_dispsuspend" records through a shared static helper. One method returns selected
 * fields for a single batch id, and the other returns full objects for a list of apprem ids.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DispSuSpendQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispsuspend");

    /**
     * query dispSuSpend By DispBatchId
     * @param dispBatchIds
     * @return
     */
    public DynamicObject[] queryDispSuSpend(Long dispBatchIds) {
        // The parameter holds one id and is matched by equality, not by "in".
        QFilter qFilter = new QFilter("dispbatchid", "=", dispBatchIds);
        return hrBaseServiceHelper.query("id,appremper,postpattern,company,department,job,position,stposition,waitdisp,appremverify,dispbatchid,ismainpost," +
                "joblevel,jobgrade,cadrecategory", qFilter.toArray());
    }

    public DynamicObject[] queryAllFiled(List<Long> appremIds) {
        QFilter qFilter = new QFilter("apprem", "in", appremIds);
        // Loads every field, unlike the selected-field query above.
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }
}
