// Stand-in for the sibling module's common data repository: plain reads and writes of any entity in the store.
package kd.sihc.soebs.business.domain.repository.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonRepository {

    public static DynamicObject selectById(Long id, String entityName) {
        if (id == null) {
            return null;
        }
        return new HRBaseServiceHelper(entityName).loadDynamicObject(new QFilter[]{new QFilter("id", "=", id)});
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        if (idList == null || idList.isEmpty()) {
            return Collections.emptyList();
        }
        return selectByFilter(new QFilter[]{new QFilter("id", "in", idList)}, entityName);
    }

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters));
    }

    /** Stores the object under the given entity (an existing id is overwritten). */
    public static void update(DynamicObject object, String entityName) {
        new HRBaseServiceHelper(entityName).saveOne(object);
    }
}
