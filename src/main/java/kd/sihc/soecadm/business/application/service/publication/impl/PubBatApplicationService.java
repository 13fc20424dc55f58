/*
 * Thin application facade over the publication batch domain services: each method forwards its
 * arguments unchanged to one domain service. Only setValueHandle adds a step, first loading the
 * person records for the given ids and then handing that list, with the form view, to the batch
 * domain service. Updates of one or many batch records and of person lists go to the batch domain
 * service. The result dialog for batch operations goes to the handling service.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubBatApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;

/**
 * @description：企业公示批量维护应用服务实现类
 */
public class PubBatApplicationService implements IPubBatApplicationService {

    /**
     * Domain services are held in static fields, so every instance of this facade shares the same
     * three service objects.
     */
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubPerDomainService pubPerDomainService = new PubPerDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void updatePubBat(DynamicObject pubBat) {
        pubBatDomainService.updatePubBat(pubBat);
    }

    @Override
    public void updatePubBat(List<DynamicObject> pubBatList) {
        pubBatDomainService.updatePubBat(pubBatList);
    }

    @Override
    public void updatePer(List<DynamicObject> perList) {
        pubBatDomainService.updatePer(perList);
    }

    @Override
    public void setValueHandle(IFormView view, List<Long> pubPerIdList) {
        // The ids are resolved to full records here so the domain method receives loaded objects
        // instead of raw ids.
        List<DynamicObject> pubPerList = pubPerDomainService.selectPubPerListByIdList(pubPerIdList);
        pubBatDomainService.setValueHandle(view, pubPerList);
    }

    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        pubBatDomainService.addProperty(args);
    }

    @Override
    public void showErrorForm(Integer totalCount, Integer successCount, List<String> errorMsgList,
                              AbstractOperate abstractOperate, IFormView view) {
        pubBatHandleDomainService.showErrorForm(totalCount, successCount, errorMsgList, abstractOperate, view);
    }
}
