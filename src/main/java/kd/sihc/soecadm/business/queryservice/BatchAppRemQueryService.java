/*
 * Looks up batch appointment-removal bills in soecadm_batchapprem by bill number. One overload
 * takes a single number with an equality filter; the other takes a collection with an "in" filter
 * and returns every matching bill.
 */
package kd.sihc.soecadm.business.queryservice;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;

public class BatchAppRemQueryService implements BatchAppRemConstants {

    /**
     * A single static helper for soecadm_batchapprem is shared by every instance.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soecadm_batchapprem");

    /**
     * 根据单据编号查询
     *
     * @param billNo
     * @return
     */
    public DynamicObject queryByBillNo(String billNo) {
        QFilter billNoFilter = new QFilter("billno", "=", billNo);
        // Loads the full object for the given bill number.
        return SERVICE_HELPER.loadDynamicObject(billNoFilter);
    }

    /**
     * 根据单据编号查询
     *
     * @param billNos
     * @return
     */
    public DynamicObject[] queryByBillNo(Collection<String> billNos) {
        QFilter billNoFilter = new QFilter("billno", "in", billNos);
        // All bills whose number is in the collection are loaded in one query.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{billNoFilter});
    }

}
