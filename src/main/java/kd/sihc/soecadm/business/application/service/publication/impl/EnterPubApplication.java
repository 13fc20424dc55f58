/*
 * Runs the enter handling of the batch handle service, either for a publication batch taken from a
 * form or for the batches selected in a list. On the form path the batch comes from the view. It
 * gets a fresh id when its id is 0, or is reloaded by id when the view is a list view. The list
 * path reloads the selected batches, runs the handling and then asks the parent view, if there is
 * one, to refresh.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * @description: 录入应用
 */
@Deprecated
public class EnterPubApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // There are three cases. Id 0 gets a generated id and the in-memory entity is used. A
        // non-zero id in a list view is replaced by the stored batch. Otherwise the form entity is
        // passed as it is.
        if (0L == pubBat.getLong("id")) {
            pubBat.set("id", ID.genLongId());
        } else if (view instanceof IListView) {
            // 列表视图下按主键重新查询公示批次
            pubBat = pubBatDomainService.selectPubBatById(pubBat.getLong("id"));
        }
        pubBatHandleDomainService.enterPubHandle(Collections.singletonList(pubBat), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        ListSelectedRowCollection selectedRowList = view.getSelectedRows();
        // Each selected row's primary key is cast to Long before the batches are reloaded.
        List<Long> pubBatIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());

        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListById(pubBatIdList);
        pubBatHandleDomainService.enterPubHandle(pubBatList, abstractOperate, view);
        // The refresh runs only after enterPubHandle returns; when there is no parent view,
        // nothing happens.
        Optional.ofNullable(view.getParentView()).ifPresent(parentView -> parentView.invokeOperation("refresh"));
    }
}
