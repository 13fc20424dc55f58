// Stand-in for the SDK's default activity-bill naming: the name of the activity row (hrcs_activity) of the id.
package kd.sdk.sihc.soecadm.extpoint.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.IActivityBillIdentifyingService;

public class ActivityBillIdentifyingServiceImpl implements IActivityBillIdentifyingService {

    @Override
    public String getNameById(Long activityId) {
        if (activityId == null || activityId == 0L) {
            return null;
        }
        DynamicObject activity = new HRBaseServiceHelper("hrcs_activity").queryOne("id,name",
                new QFilter[]{new QFilter("id", "=", activityId)});
        return activity == null ? null : activity.getString("name");
    }
}
