// Stand-in for the hrpi generic person service: deletes the named person rows from the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HrpiPersonGenericService {

    private HrpiPersonGenericService() {
    }

    /** [{entity: ids}] -> {success, data: entity -> number of rows deleted}. */
    public static Object deleteBatch(Object[] args) {
        Map<String, Integer> deleted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[0]).entrySet()) {
            String entity = String.valueOf(entry.getKey());
            List<Long> ids = Rows.ids(entry.getValue());
            int before = Rows.where(entity, r -> true).size();
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
            deleted.put(entity, before - Rows.where(entity, r -> true).size());
        }
        return Rows.answer(true, deleted, null);
    }
}
