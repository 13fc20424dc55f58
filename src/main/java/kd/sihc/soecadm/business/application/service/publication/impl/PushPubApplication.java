/*
 * Push strategy for publication batches: whether the operation runs from a bill form or from a
 * list, it ends in the same pushHandle call, which takes a list of batch records, the operation
 * and the view. From a bill, the record already in the form model is pushed. From a list, the
 * selected rows are reloaded by primary key before pushing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * @description：推送公示策略服务
 */
public class PushPubApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // The current form entity is wrapped in a one-element list so the bill path uses the same
        // pushHandle signature as the list path.
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        pubBatHandleDomainService.pushHandle(Collections.singletonList(pubBat), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        ListSelectedRowCollection selectedRowList = view.getSelectedRows();
        // Primary keys are cast to Long, so list rows must be keyed by long ids; with three rows
        // selected, three ids are passed to the lookup.
        List<Long> pubBatIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListById(pubBatIdList);
        pubBatHandleDomainService.pushHandle(pubBatList, abstractOperate, view);
    }
}
