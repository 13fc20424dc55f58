/*
 * Runs the supplementary-entry handling of the batch handle service on publication batches. In a
 * bill form it uses the batch that is open there; in a list it uses the batches the user selected.
 * The bill path passes the form's data entity as it stands. The list path reads each selected
 * row's primary key and reloads the batches before the call.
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
 * @description: 补录应用
 */
@Deprecated
public class ComplPubApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // The in-memory model entity is used, so values currently on the form reach complPubHandle
        // without a reload.
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        pubBatHandleDomainService.complPubHandle(Collections.singletonList(pubBat), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        ListSelectedRowCollection selectedRowList = view.getSelectedRows();
        // Each primary key is cast to Long, so the list's keys must be Long values or the cast
        // fails.
        List<Long> pubBatIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());

        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListById(pubBatIdList);
        pubBatHandleDomainService.complPubHandle(pubBatList, abstractOperate, view);
    }

}
