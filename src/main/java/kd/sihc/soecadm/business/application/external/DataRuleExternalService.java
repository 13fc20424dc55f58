/*
 * Asks the remote data-permission service which records pass the data rule for a user, app,
 * business object and permission item. The batch form returns the raw map of key to match flag.
 * The id form builds an id filter, reads that id's flag, and turns a missing entry into false with
 * an error log. Instances hold no state apart from the shared static logger.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

public class DataRuleExternalService {
    private static final Log LOG = LogFactory.getLog(DataRuleExternalService.class);

    /**
     * 数据规则调用
     */
    public Map<Object, Boolean> invokeMatchDataRule(long userId, String appNum, String businessObjectId, String pointApp, QFilter[] filter){
        Map<Object, Boolean> permissionResult = (Map<Object, Boolean>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                new Object[]{userId, appNum, businessObjectId, pointApp, filter, new HashMap<>()});
        return permissionResult;
    }

    /**
     * 数据规则调用
     */
    public Boolean invokeMatchDataRuleWithId(long userId, String appNum, String businessObjectId, String pointApp, long id){
        // Builds the filter id = id; toArray wraps it for the QFilter[] argument.
        QFilter[] filter = new QFilter("id", "=", id).toArray();
        Map<Object, Boolean> matchDataRuleMap = (Map<Object, Boolean>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrcs", "IHRCSDataPermissionService", "matchDataRule",
                new Object[]{userId, appNum, businessObjectId, pointApp, filter, new HashMap<>()});
        // The lookup uses the boxed long, so it finds an entry only when the remote map keys are
        // Long; for example, 100L matches the key Long 100 but not Integer 100.
        Boolean result = matchDataRuleMap.get(id);
        // A missing entry for the id is treated as no permission.
        if(result == null){
            LOG.error("DataRuleExternalService invokeMatchDataRule error the value is null for id : {} ", id);
            return false;
        }
        return result;
    }

}
