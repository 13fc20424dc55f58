/*
 * Fills missing appoint and remove info from records the caller passes in, matching each business
 * object by its own appRemCollId instead of by person. A null array is treated as empty, and the
 * parent "soecadm_apprem" rows for the given records are queried once in the constructor. Each
 * override then copies status from the parent row and calls the superclass method.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;

/**
 * 任免人员Coll自身补充信息
 *
 **/
public class AppRemCollSelfSupply extends SupplyAppRemInfo {

    private final DynamicObject[] appRemCollDOArr;
    private final DynamicObject[] appRemDOArr;


    public AppRemCollSelfSupply(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        super(appRemCollFinishBOList);
        // A null array becomes empty so the stream below and the loops do not throw; the "in"
        // filter then gets an empty list.
        if (appRemCollDOArr == null) {
            appRemCollDOArr = new DynamicObject[0];
        }
        this.appRemCollDOArr = appRemCollDOArr;
        appRemDOArr = HRBaseServiceHelper.create("soecadm_apprem").queryOriginalArray("id,appremstatus,validstatus",
                new QFilter("id", "in", Arrays.stream(appRemCollDOArr).map(dy -> dy.getLong("appremid")).collect(Collectors.toList())).toArray());
    }

    @Override
    public void supplyAppointInfo() {
        for (AppRemCollFinishBO appRemCollFinishBO : getBOWithNoApp()) {
            // Every record is scanned for every object with no early exit, so if two records
            // shared an id, the later one's info would end up on the object.
            for (DynamicObject dynamicObject : appRemCollDOArr) {
                if (appRemCollFinishBO.getAppRemCollId() == dynamicObject.getLong("id")) {
                    AppRemInfo appRemInfo = getAppRemInfo(dynamicObject);
                    appRemCollFinishBO.setAppointInfo(appRemInfo);
                    // Parent found by appremid; when none is found the info is set but its status
                    // is not filled.
                    Arrays.stream(appRemDOArr).filter(appRemDO -> appRemDO.getLong("id") == dynamicObject.getLong("appremid"))
                        .findFirst()
                        .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
                }
            }
        }
        // Runs after the id matching, with the info already set.
        super.supplyAppointInfo();
    }

    /**
     * 补充离任信息
     */
    @Override
    public void supplyRemoveInfo() {
        // Same id matching as for appoint; the record type is not checked here.
        for (AppRemCollFinishBO appRemCollFinishBO : getBOWithNoRem()) {
            for (DynamicObject dynamicObject : appRemCollDOArr) {
                if (appRemCollFinishBO.getAppRemCollId() == dynamicObject.getLong("id")) {
                    AppRemInfo appRemInfo = getAppRemInfo(dynamicObject);
                    appRemCollFinishBO.setRemoveInfo(appRemInfo);
                    Arrays.stream(appRemDOArr).filter(appRemDO -> appRemDO.getLong("id") == dynamicObject.getLong("appremid"))
                        .findFirst()
                        .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
                }
            }
        }
        // Superclass step runs last, as in supplyAppointInfo.
        super.supplyRemoveInfo();
    }



}
