/*
 * Handles the "click to view" action on a publication batch list. After the list operation runs,
 * the selected row's primary key is used to load the batch record. That record, the operation and
 * the list view are then passed to the batch handling domain service, which does the actual
 * viewing. The bill-side hook is empty.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.dataentity.entity.DynamicObject;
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
 * @description: “点击查看”业务类
 * @see IPubStrategyApplicationService 发布任务业务处理类
 */
public class ViewPubApplication extends IPubStrategyApplicationService {
    /**
     * Domain services are held in static fields, so one instance of each is shared by every use of
     * this class.
     */
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();

    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    /**
     * Left empty: viewing is only triggered from the list.
     */
    @Override
    public void billAfterDoOperateSolver(final IFormView view, final AbstractOperate abstractOperate) {

    }

    @Override
    public void listAfterDoOperateSolver(final ListView view, final AbstractOperate abstractOperate, OperationResult operationResult) {
        // The primary key is cast straight to Long, so the list's key must be a Long or the cast
        // throws ClassCastException.
        Long pubBatId = (Long) view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject pubBat = pubBatDomainService.selectPubBatById(pubBatId);
        pubBatHandleDomainService.viewPubHandle(pubBat, abstractOperate, view);

    }
}
