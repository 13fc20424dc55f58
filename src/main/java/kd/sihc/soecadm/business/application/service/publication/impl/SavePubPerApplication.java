/*
 * Deprecated save strategy that, from a bill form, hands the view and operation unchanged to the
 * person handling service's savePubHandle; the list path does nothing. The service is held in a
 * static field and shared by all instances.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubPerHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerHandleDomainService;

/**
 * @description：保存公示策略服务
 */
@Deprecated
public class SavePubPerApplication extends IPubStrategyApplicationService {

    private static final IPubPerHandleDomainService pubPerHandleDomainService = new PubPerHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubPerHandleDomainService.savePubHandle(view, abstractOperate);
    }

    /**
     * Left empty, so the operation has no effect when started from a list.
     */
    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }
}
