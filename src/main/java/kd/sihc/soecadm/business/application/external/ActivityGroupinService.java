/*
 * Reads workflow activity data through two HRBaseServiceHelper instances, one bound to
 * hrcs_activitygroupins and one to hrcs_activity, created once as static fields and shared by
 * every instance of the class. The first two methods look up group instances by business bill id,
 * and the last three look up one enabled activity by id or by business-object number.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ActivityGroupinService {

    public static final String HRCS_ACTIVITYGROUPINS = "hrcs_activitygroupins";
    public static final String HRCS_ACTIVITY = "hrcs_activity";

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRCS_ACTIVITYGROUPINS);
    private static final HRBaseServiceHelper hrcsServiceHelper = new HRBaseServiceHelper(HRCS_ACTIVITY);

    /**
     * Matches bizbillid against the given list and restricts to rows where entryentity.status
     * equals "1", returning full DynamicObjects with the entry id and activity.
     */
    public DynamicObject[] getBizbillids(List<Long> appremIds) {
        return serviceHelper
            .query("id,bizbillid,entryentity.id,entryentity.activity",
                new QFilter("bizbillid", QCP.in, appremIds).and("entryentity.status", QCP.equals, "1").toArray());
    }

    /**
     * Same filter as getBizbillids, but queryOriginalCollection returns a flat collection carrying
     * bizbillid, entry activity and entry status.
     */
    public DynamicObjectCollection getBizEntity(List<Long> appremIds) {
        return  serviceHelper.queryOriginalCollection("bizbillid,entryentity.activity,entryentity.status",
                new QFilter("bizbillid", QCP.in, appremIds).and("entryentity.status", QCP.equals, "1").toArray());
    }

    public DynamicObject getActivityByActivityId(Long activityId) {
        // Only records whose enable field equals "1" match; the filter is passed as a single
        // QFilter rather than an array.
        DynamicObject dy = hrcsServiceHelper.queryOne("id,number,name,bizobj.number", new QFilter("id", QCP.equals, activityId).and("enable", QCP.equals, "1"));
        return dy;
    }

    public DynamicObject getActivityByActivityCode(String activityCode) {
        DynamicObject dy = hrcsServiceHelper.queryOne("id,number,name,bizobj.number", new QFilter("bizobj.number", QCP.equals, activityCode).and("enable", QCP.equals, "1").toArray());
        return dy;
    }

    public String getActivityNameByActivityCode(String activityCode) {
        DynamicObject dy = hrcsServiceHelper.queryOne("id,name", new QFilter("bizobj.number", QCP.equals, activityCode).and("enable", QCP.equals, "1").toArray());
        // Returns an empty string, not null, when no enabled activity has this code or the result
        // lacks a name property.
        if(!HRObjectUtils.isEmpty(dy) && dy.containsProperty("name")){
            return dy.getString("name");
        }
        return "";
    }
}
