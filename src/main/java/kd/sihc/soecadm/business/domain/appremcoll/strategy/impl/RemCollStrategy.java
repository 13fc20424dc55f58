/*
 * Completes removal collections, which matchStrategy accepts for every REMOVE type whatever the
 * person type. For each item, the strategy copies the effect date and dispatch batch number onto
 * the affair and resets both hang flags. It then refreshes the affair's job info and sets the
 * action and execution order, depending on whether a temporary post pattern exists. Finally it
 * saves the affair and moves the related appointment-removal info to valid-wait. The affairs of
 * all items are flattened into one returned list.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class RemCollStrategy implements AppRemCollFinishStrategy {

    public final static Log LOG = LogFactory.getLog(RemCollStrategy.class);

    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        return mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.REMOVE;
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // Each handled item yields a singleton list, so the filter drops nothing here, and the
        // result holds one affair per input, in input order.
        return appRemCollFinishBOList.stream()
            .map(this::finishAppRemCollHandle).filter(CollectionUtils::isNotEmpty)
            .flatMap(Collection::stream).collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        PositionInfo tempPositionInfo = appRemCollFinishBO.getTempPositionInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appRemAffairDO = appRemCollFinishBO.getAppRemAffairDO();
        // The return value of getRemoveInfo is discarded.
        appRemCollFinishBO.getRemoveInfo();

        appRemAffairDO.set("reffectdate", appRemCollDO.get("effectdate"));
        appRemAffairDO.set("rdispbatchnum", appRemCollDO.get("dispbatchnumber"));
        // Both hang flags are reset to "0" first, and only the temporary-post branch below sets
        // isapphang back to "1".
        appRemAffairDO.set("isapphang", "0");
        appRemAffairDO.set("isremhang", "0");
        // The same dispatch batch number goes into both the removal field and the appointment
        // field.
        appRemAffairDO.set("adispbatchnum", appRemCollDO.get("dispbatchnumber"));
        // Job info is refreshed before the branch, so the action-specific fields set below are not
        // passed to this call.
        ServiceFactory.getService(AppRemAffairsService.class).updateAppRemAffairsJobInfos(appRemAffairDO);

        // 1.有任职
        if (!Objects.isNull(tempPositionInfo) && !StringUtils.isEmpty(tempPositionInfo.getPostPattern())) {
            /*  isapphang任免事务单使用，记录该任免信息中任免条件下的临时任职信息 0否1是*/
            appRemAffairDO.set("isapphang", "1");
            /*  临干类别
             *  office soecadm_appremaffairs appcadrecategory 任免事务单使用的字段
             *  干部类别
             */
            appRemAffairDO.set("appcadrecategory", appRemCollDO.get("tcadrecategory.id"));
            LOG.info("RemCollStrategy finishAppRemCollHandle tempPositionInfo is not null appAffair billno:{}", appRemAffairDO.get("billno"));
            // 任免事务的事务动作
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            // 任免事务执行次序
            appRemAffairDO.set("executenum", 1);
            // 从任免更新拟免信息填充到任免事务单更新拟任职信息
            AppRemAffairRepository.remAffairHandle(appRemCollDO, tempPositionInfo, appRemAffairDO);
        } else {
            LOG.info("RemCollStrategy finishAppRemCollHandle tempPositionInfo is null appAffair billno:{}", appRemAffairDO.get("billno"));
            // Without a temporary post pattern, the affair becomes a plain removal with execution
            // order 2, while the branch above uses the combined appointment-removal action with
            // order 1.
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_REM.getChgActionId());
            appRemAffairDO.set("executenum", 2);
        }

        // The save comes after both branches, so either path's fields are stored in this single
        // update.
        CommonRepository.update(appRemAffairDO, "soecadm_appremaffairs");
        // 4.更新拟免信息中状态
        DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class)
            .getAppRemInfo(appRemCollDO.getLong("appremid"));
        // The info record is fetched by the collection's appremid and then marked as valid-wait,
        // after the affair has been saved.
        ServiceFactory.getService(AppRemRegService.class).updateAppRemValidWait(appRemInfo);
        return Collections.singletonList(appRemAffairDO);
    }

}
