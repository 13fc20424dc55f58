/*
 * Save strategy for input publication: from a bill form it first runs the permission-check
 * operation and, only if that reports success, lets the input handling service save from the view;
 * from a list nothing happens.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.InputPubHandleDomainService;
import kd.sihc.soecadm.business.util.OperateUtils;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * @description：保存录入公示策略服务
 */
public class SaveInputPubApplication extends IPubStrategyApplicationService {

    private static final IInputPubHandleDomainService inputPubHandleDomainService = new InputPubHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // When invokeOperate returns false the save stops here, so no data is written if the
        // permission operation fails.
        if (!OperateUtils.invokeOperate(view, PubOperateEnum.PERM_INPPUB.getCode())) {
            return;
        }
        inputPubHandleDomainService.savePubHandle(view, abstractOperate);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }
}
