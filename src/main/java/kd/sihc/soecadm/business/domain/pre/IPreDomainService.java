package kd.sihc.soecadm.business.domain.pre;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description: a former term service
 *
 */
public interface IPreDomainService {

    /**
     * expect handle
     * @param dynamicObject dy
     */
    void handle(DynamicObject dynamicObject);
}
