// Stand-in for the sibling module's common domain service interface.
package kd.sihc.soebs.business.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICommonDomainService {

    /** Stores the objects under the entity; each gets an id first when it has none. */
    void insertDynamicObject(List<DynamicObject> objects, String entityName);
}
