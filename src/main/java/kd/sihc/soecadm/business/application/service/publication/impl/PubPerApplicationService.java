/*
 * Application-layer entry point that saves a list of publication person records by handing them,
 * unchanged, to one shared person domain service instance held in a static field.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.application.service.publication.IPubPerApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;

/**
 * @description：企业公示与人员初始投资关联-应用层服务实现
 */
public class PubPerApplicationService implements IPubPerApplicationService {

    private static final IPubPerDomainService pubPerDomainService = new PubPerDomainService();

    @Override
    public void updatePubPer(List<DynamicObject> pubPerList) {
        pubPerDomainService.updatePubPer(pubPerList);
    }
}
