// Stand-in for the sibling module's subscribe-log service: marks a consumed change-message log row.
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SubscribeLogApplicationService {

    /** Sets consumestatus "1" and the consume time on the log row and stores it under its own entity. */
    public void updateConsumeMsgInfo(DynamicObject logDynamicObject) {
        logDynamicObject.set("consumestatus", "1");
        logDynamicObject.set("consumetime", new Date());
        new HRBaseServiceHelper(logDynamicObject.getDataEntityType().getName()).saveOne(logDynamicObject);
    }
}
