/*
 * Contract for finishing strategies: the factory keeps those whose matchStrategy accepts a
 * mapping, takes the highest getPriority, then finishAppRemColl turns a batch into DynamicObjects.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

public interface AppRemCollFinishStrategy {
    boolean matchStrategy(MappingStrategyBO mappingStrategyBO);

    default int getPriority() {
        return 0;
    }

    List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList);

    /**
     * Empty by default, so a strategy without date ranges need not override it.
     */
    default List<AppRemCollEffectDateRange> getEffectDateRange(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return Collections.emptyList();
    }
}
