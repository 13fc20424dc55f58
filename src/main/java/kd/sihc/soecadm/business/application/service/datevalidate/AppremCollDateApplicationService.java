/*
 * Forwards a list of ids to the AppRemCollDomainService obtained from ServiceFactory and returns
 * the resulting DynamicObject array unchanged, adding no filtering or checks of its own.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.appremcoll.supply.AppRemCollDomainService;

public class AppremCollDateApplicationService {

    AppRemCollDomainService appRemCollDomainService  = ServiceFactory.getService(AppRemCollDomainService.class);

    public DynamicObject[] getAllApprenCollInfos(List<Long> appremcollIds) {
        return appRemCollDomainService.getAllApprenCollInfos(appremcollIds);
    }
}
