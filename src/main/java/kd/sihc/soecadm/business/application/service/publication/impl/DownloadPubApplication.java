/*
 * Sends publication batches to the batch handle service for download, either from a bill form,
 * from a list, or through a direct call. The bill path wraps the form's data entity in a
 * one-element list. The list path maps the selected rows to Long primary keys and reloads the
 * batches by id. downloadHandle lets other code pass batches it already holds without going
 * through a view operation.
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
 * @description: 下载应用
 */
public class DownloadPubApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        pubBatHandleDomainService.downloadPubHandle(Collections.singletonList(pubBat), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        ListSelectedRowCollection selectedRowList = view.getSelectedRows();
        // The selected rows, not the operation result, decide which batches are loaded.
        List<Long> pubBatIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListById(pubBatIdList);
        pubBatHandleDomainService.downloadPubHandle(pubBatList, abstractOperate, view);
    }

    /**
     * Takes batches that are already loaded and forwards them unchanged to the same download
     * handling that both operation paths use.
     */
    public void downloadHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        pubBatHandleDomainService.downloadPubHandle(pubBatList, abstractOperate, view);
    }
}
