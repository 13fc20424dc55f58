/*
 * Declares a single batch save for publication person records.
 */
package kd.sihc.soecadm.business.application.service.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPubPerApplicationService {
    void updatePubPer(List<DynamicObject> pubPerList);
}
