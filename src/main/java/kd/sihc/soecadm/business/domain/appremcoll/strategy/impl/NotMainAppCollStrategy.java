/*
 * Completes the appointment collection for inner personnel appointed to a non-main post, whether
 * or not isAcrPersonnel is set. Each item refreshes job data on its appointment affair and clears
 * both hang flags. It sets execute number 4 and copies the collection record's effect date and
 * dispatch batch, then saves the affair and moves the appointment to valid-wait. No other affair
 * records are created, and each item yields only its appointment affair.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class NotMainAppCollStrategy implements AppRemCollFinishStrategy {

    public static final Log LOG = LogFactory.getLog(NotMainAppCollStrategy.class);

    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        // Ignores isAcrPersonnel, so any inner appointment that is not to a main post matches
        // here.
        return !mappingStrategyBO.isMainPost() && (mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT)
                && (mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.INNER);
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // Each item yields a one-element list, so the empty-list filter never drops one and the
        // result has one record per input item.
        return appRemCollFinishBOList.stream().map(this::finishAppRemCollHandle).filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 非主岗任职 内部人员 自动完成
     */
    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();
        appAffair.set("isapphang", "0");
        appAffair.set("isremhang", "0");
        LOG.info("NotMainAppCollStrategy finishAppRemCollHandle appAffair billno:{}", appAffair.get("billno"));
        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        // Execute number 4 here, against 1 for plain main-post appointments in the other
        // strategies.
        appAffair.set("executenum", 4);
        appAffair.set("aeffectdate", appRemCollDO.getDate("effectdate"));
        appAffair.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
        CommonRepository.update(appAffair, "soecadm_appremaffairs");
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // The appointment id comes from the collection record's appremid, not from an AppRemInfo
        // as in the main-post strategies.
        DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(appRemCollDO.getLong("appremid"));
        AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
        appRemRegService.updateAppRemValidWait(appRemInfo);

        // The returned list is immutable and holds only the updated appointment affair.
        return Collections.singletonList(appAffair);
    }

}
