/*
 * Refresh strategy for the publication template: from a bill form it asks the template domain
 * service to show its template form with the flag set to true, while from a list the operation
 * does nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubTempDomainService;

/**
 * @description：刷新公示区模板服务
 */
public class RefreshPubTmplApplication extends IPubStrategyApplicationService {

    private static final IPubTempDomainService pubTempDomainService = new PubTempDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubTempDomainService.showTempFormHandle(view, Boolean.TRUE);
    }

    /**
     * Left empty, so running this operation from a list view has no effect.
     */
    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }
}
