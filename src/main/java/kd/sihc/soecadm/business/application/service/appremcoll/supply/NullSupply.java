/*
 * A chain link whose supply methods do nothing and, by not calling super, also keep the chain from
 * reaching any next link.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.List;

import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

public class NullSupply extends SupplyAppRemInfo {
    public NullSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);
    }

    @Override
    public void supplyAppointInfo() {
    }

    @Override
    public void supplyRemoveInfo() {
    }
}
