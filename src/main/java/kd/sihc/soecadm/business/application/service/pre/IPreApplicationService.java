/*
 * Declares one handler that receives a single record for processing.
 */
package kd.sihc.soecadm.business.application.service.pre;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPreApplicationService {

    void appRemRegHandle(DynamicObject obj);
}
