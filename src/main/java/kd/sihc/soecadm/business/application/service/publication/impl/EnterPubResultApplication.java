/*
 * Records publication results from a list only. The selected rows' primary keys are read as Long
 * ids, and the batches are reloaded by those ids and handed to enterPubResultHandle. The bill-form
 * callback does nothing, since result entry from a single bill does not exist.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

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
 * @description: 录入结果应用
 */
public class EnterPubResultApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // 目前不存在单据录入结果
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        ListSelectedRowCollection selectedRowList = view.getSelectedRows();
        // Each selected row's primary key is cast to Long. With two selected rows, the handle
        // receives the two batches reloaded through the domain service, not the row objects shown
        // in the list.
        List<Long> pubBatIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());

        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListById(pubBatIdList);
        // The handle works on the loaded batch objects, so changes made there are not limited to
        // the columns the list displays.
        pubBatHandleDomainService.enterPubResultHandle(pubBatList, abstractOperate, view);
    }

}
