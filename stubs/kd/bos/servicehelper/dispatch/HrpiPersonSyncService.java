// Stand-in for the hrpi person sync service: reads rows of any named person entity from the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class HrpiPersonSyncService {

    private HrpiPersonSyncService() {
    }

    /** [entity, id, boId, relationId] -> the entity's rows with that id and/or that boid, as maps. */
    public static Object listInfo(Object[] args) {
        String entity = String.valueOf(args[0]);
        Object id = Rows.arg(args, 1);
        Object boId = Rows.arg(args, 2);
        if (Rows.arg(args, 3) != null) {
            throw new UnsupportedOperationException("hrpi IHRPIPersonSyncService.listInfo by relationId");
        }
        return Rows.toMaps(Rows.where(entity, r -> (id == null || Rows.id(r.get("id")) == Rows.id(id))
                && (boId == null || Rows.id(r.get("boid")) == Rows.id(boId))));
    }

    /** [field, filter, entity] -> the entity's current rows that match the filter (each holding the field). */
    public static Object listFieldsFilterInfo(Object[] args) {
        String entity = String.valueOf(args[2]);
        return Arrays.stream(Rows.filter(entity, (QFilter) args[1])).filter(Rows::current).toArray(DynamicObject[]::new);
    }
}
