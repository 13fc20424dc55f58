/*
 * After a delete operation, collects the person records of the affected publication batches and
 * passes them to delPubHandle. In a bill form the current batch's id is used. In a list only the
 * ids the operation reports as successful are used, so batches whose delete failed are left out.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;

/**
 * @description: 删除应用
 */
public class DeletePubApplication extends IPubStrategyApplicationService {

    private static final IPubPerDomainService pubPerDomainService = new PubPerDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // The handle service works on person records, so the single batch id is wrapped in a list
        // to reuse the batch-list query.
        List<DynamicObject> pubPerList = pubPerDomainService.selectPubPerListByPubBatIdList(Collections.singletonList(pubBat.getLong("id")));
        pubBatHandleDomainService.delPubHandle(pubPerList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        // The successful primary keys come from the operation result rather than the selected
        // rows, and each is cast to Long.
        List<Long> pubBatIdList = operationResult.getSuccessPkIds()
                .stream()
                .map( id -> (Long) id)
                .collect(Collectors.toList());

        List<DynamicObject> pubPerList = pubPerDomainService.selectPubPerListByPubBatIdList(pubBatIdList);
        pubBatHandleDomainService.delPubHandle(pubPerList, abstractOperate, view);
    }

}
