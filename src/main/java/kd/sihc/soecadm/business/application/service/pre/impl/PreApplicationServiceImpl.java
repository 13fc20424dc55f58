/*
 * Implements the pre-stage interface; appRemRegHandle accepts the record and performs no action.
 */
package kd.sihc.soecadm.business.application.service.pre.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.application.service.pre.IPreApplicationService;

public class PreApplicationServiceImpl implements IPreApplicationService {

    @Override
    public void appRemRegHandle(DynamicObject obj) {
    }
}
