/*
 * Passes the bill-form enter operation for publication persons straight to the person handle
 * service, with the view and the operation. There is no list entry, so the list callback is empty.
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
 * @description: 录入应用
 */
@Deprecated
public class EnterPubPerApplication extends IPubStrategyApplicationService {
    private static final IPubPerHandleDomainService pubPerHandleDomainService = new PubPerHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // Nothing is read from the view here; the person handle service takes the view as its
        // input.
        pubPerHandleDomainService.enterPubHandle(view, abstractOperate);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        // 目前不存在列表录入
    }

}
