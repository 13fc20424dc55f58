/*
 * Runs the enter-and-report handling for the publication batch open in a bill form, first giving
 * the batch an id when it has none. List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * @description: 上报应用
 */
@Deprecated
public class EnterAndPushPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // An id of 0 marks a batch without a key yet; a new long id is generated so the batch
        // reaches enterAndPushPubHandle with a non-zero id.
        if (0L == pubBat.getLong("id")) {
            pubBat.set("id", ID.genLongId());
        }
        // The batch is passed as a one-element list because the handle service works on lists of
        // batches.
        pubBatHandleDomainService.enterAndPushPubHandle(Collections.singletonList(pubBat), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        // 目前不存在列表上报
    }
}
