/*
 * Fills missing appoint and remove info on collected BOs from soecadm_apprem records, as one link
 * of the supply chain. The constructor runs one query for every person whose BO lacks either kind
 * of info. It keeps main-post records that pass the status-or-validity filter, then drops any
 * whose registration is in status "A". The result is cached in appRemDOArr and used by both supply
 * methods, each of which fills only BOs still missing that info and then hands off to the next
 * link.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.common.utils.PropUtils;

public class AppRemSupply extends SupplyAppRemInfo {
    /**
     * A snapshot taken in the constructor; later changes to the BOs or to the database do not
     * refresh it.
     */
    private final DynamicObject[] appRemDOArr;

    public AppRemSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);
        // The three filters in the array are combined with AND; only the last one is itself an OR
        // of status and validity.
        DynamicObject[] appremDyns = HRBaseServiceHelper.create("soecadm_apprem")
                .loadDynamicObjectArray(new QFilter[]{
                        new QFilter("appremper", "in", getNoAppRemPersonId()),
                        new QFilter("ismainpost", "=", "1"),
                        new QFilter("appremstatus", "=", "B")
                                .or(new QFilter("validstatus", "=", "0"))});
        List<Long> appremregId = Arrays.stream(appremDyns).map(dy -> dy.getLong("appremregid")).collect(Collectors.toList());
        // Exclude records whose registration is still in status "A"
        DynamicObject[] appremRemADyns = HRBaseServiceHelper.create("soecadm_appremreg")
                .loadDynamicObjectArray(new QFilter[]{
                        new QFilter("id", "in", appremregId),
                        new QFilter("appremstatus", "=", "A")
                });
        List<Long> appremregAId = Arrays.stream(appremRemADyns).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // A record stays only if its registration id is not among the status "A" registrations;
        // e.g. with registrations 10 and 11 where 11 is in "A", only records pointing at 10
        // remain.
        appRemDOArr = Arrays.stream(appremDyns).filter(dy -> !appremregAId.contains(dy.getLong("appremregid")))
                .toArray(DynamicObject[]::new);
    }

    @Override
    public void supplyAppointInfo() {
        for (AppRemCollFinishBO bo : getBOWithNoApp()) {
            long appRemPersonId = bo.getAppRemPersonId();
            // When a person has several type "1" records, the first one in load order is used.
            Arrays.stream(appRemDOArr)
                    .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                    .filter(dy -> HRStringUtils.equals(dy.getString("appremtype"), "1"))
                    .findFirst()
                    .ifPresent(dy -> {
                        AppRemInfo appRemInfo = getAppRemInfoBAppRem(dy);
                        bo.setAppointInfo(appRemInfo);
                        supplyAppRemStatus(appRemInfo, dy);
                    });
        }

        super.supplyAppointInfo();
    }


    @Override
    public void supplyRemoveInfo() {
        for (AppRemCollFinishBO bo : getBOWithNoRem()) {
            DynamicObject dyObj = bo.getDyObj();
            // Flagged BOs are matched by person, the same way as appointments. All other BOs are
            // matched by their own registration id, so a removal record from a different
            // registration of the same person is not used.
            if (HRStringUtils.equals(dyObj.getString("isacrpersonnel"), "1")) {
                long appRemPersonId = bo.getAppRemPersonId();
                Arrays.stream(appRemDOArr)
                        .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                        .filter(dy -> HRStringUtils.equals(dy.getString("appremtype"), "2"))
                        .findFirst()
                        .ifPresent(dy -> {
                            AppRemInfo appRemInfo = getAppRemInfoBAppRem(dy);
                            bo.setRemoveInfo(appRemInfo);
                            supplyAppRemStatus(appRemInfo, dy);
                        });
                continue;
            }
            long appremregid = dyObj.getLong("appremregid");

            Arrays.stream(appRemDOArr)
                    .filter(dy -> HRStringUtils.equals(dy.getString("appremtype"), "2"))
                    .filter(dy -> dy.getLong("appremregid") == appremregid)
                    .findFirst()
                    .ifPresent(dy -> {
                        AppRemInfo appRemInfo = getAppRemInfoBAppRem(dy);
                        bo.setRemoveInfo(appRemInfo);
                        supplyAppRemStatus(appRemInfo, dy);
                    });
        }
        super.supplyRemoveInfo();
    }
}
