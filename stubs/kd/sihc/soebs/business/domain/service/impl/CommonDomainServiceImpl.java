// Stand-in for the sibling module's common domain service: inserts built objects into the store.
package kd.sihc.soebs.business.domain.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;

public class CommonDomainServiceImpl implements ICommonDomainService {

    @Override
    public void insertDynamicObject(List<DynamicObject> objects, String entityName) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        // Ids are set on the callers' objects, which read them back after the insert.
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0L) {
                object.set("id", ID.genLongId());
            }
        }
        new HRBaseServiceHelper(entityName).save(objects.toArray(new DynamicObject[0]));
    }
}
