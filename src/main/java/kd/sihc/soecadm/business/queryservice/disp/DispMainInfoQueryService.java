/*
 * Loads full "soecadm_dispmaininfo" objects through a shared static helper, matching the given ids
 * against the waitdisp field.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DispMainInfoQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispmaininfo");

    public DynamicObject[] queryAllFields(List<Long> batchIds) {
        // Despite the parameter name, the ids are compared to waitdisp.
        QFilter qFilter = new QFilter("waitdisp", "in", batchIds);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

}
