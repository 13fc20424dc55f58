// Stand-in for the hrcs data-rule service (the permission server is not rebuilt): no data rule restricts
// anything, so every asked row is permitted.
package kd.bos.servicehelper.dispatch;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public final class HrcsDataPermissionService {

    private HrcsDataPermissionService() {
    }

    /** [userId, appId, entity, permItem, params] -> a rule that every row meets. */
    public static Object getDataRule(Object[] args) {
        return new QFilter("1", QCP.equals, 1);
    }

    /** [userId, appNum, entity, permItem, filters, params] -> id -> true for each row of the entity that the filters select. */
    public static Object matchDataRule(Object[] args) {
        Map<Object, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : Rows.filter(String.valueOf(args[2]), (QFilter[]) args[4])) {
            result.put(row.getPkValue(), Boolean.TRUE);
        }
        return result;
    }
}
