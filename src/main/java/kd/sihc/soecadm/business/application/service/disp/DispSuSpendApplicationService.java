/*
 * Forwards batch saving of a dispatch batch's suspended dispatch entries to
 * DispSuSpendDomainService, passing the collection and the batch id through unchanged.
 */
package kd.sihc.soecadm.business.application.service.disp;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soecadm.business.domain.disp.service.DispSuSpendDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class DispSuSpendApplicationService {
    //任免批次调配单悬挂
    private final DispSuSpendDomainService dispSuSpendDomainService = ServiceFactory.getService(DispSuSpendDomainService.class);

    public void batchSave(DynamicObjectCollection dispatchSuspends, Long dispBatchId) {
        this.dispSuSpendDomainService.batchSave(dispatchSuspends, dispBatchId);
    }
}
