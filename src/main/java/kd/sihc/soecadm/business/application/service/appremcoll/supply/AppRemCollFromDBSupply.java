/*
 * Fills in missing appoint and remove info on AppRemCollFinishBO objects by reading the database.
 * The constructor loads every main-post "soecadm_appremcoll" record whose appremper is among the
 * ids from the inherited getNoAppRemPersonId, then loads id, appremstatus and validstatus of the
 * "soecadm_apprem" rows those records point to. Both arrays are fixed at construction, so both
 * supply methods work on that one snapshot. Each override handles only the objects returned by
 * getBOWithNoApp or getBOWithNoRem, sets info from the first matching record, copies status from
 * its parent row with supplyAppRemStatus, and then calls the superclass method.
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
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * 人员任免Coll从数据库补充数据
 *
 **/
public class AppRemCollFromDBSupply extends SupplyAppRemInfo {

    private final DynamicObject[] appRemCollDOArr;
    private final DynamicObject[] appRemDOArr;


    /**
     * The two queries must run in this order, since the second uses the appremid values read by
     * the first; an empty first result gives an empty "in" list.
     */
    public AppRemCollFromDBSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);

        // Only rows with ismainpost "1" are loaded, so every later search in this class sees
        // main-post records only.
        this.appRemCollDOArr = HRBaseServiceHelper.create("soecadm_appremcoll").loadDynamicObjectArray(
            new QFilter[]{new QFilter("appremper", "in", getNoAppRemPersonId()), new QFilter("ismainpost", "=", "1")});
        this.appRemDOArr = HRBaseServiceHelper.create("soecadm_apprem").queryOriginalArray("id,appremstatus,validstatus",
            new QFilter("id", "in", Arrays.stream(appRemCollDOArr).map(dy -> dy.getLong("appremid")).collect(Collectors.toList())).toArray());
    }

    @Override
    public void supplyAppointInfo() {
        // For each person the first APPOINT record wins, in the array order the load returned;
        // with no match the object is left unchanged.
        for (AppRemCollFinishBO bo : getBOWithNoApp()) {
            long appRemPersonId = bo.getAppRemPersonId();
            Arrays.stream(appRemCollDOArr)
                .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.APPOINT.getNumber()))
                .findFirst()
                .ifPresent(dy -> {
                    AppRemInfo appRemInfo = getAppRemInfo(dy);
                    bo.setAppointInfo(appRemInfo);
                    // A missing parent row leaves the status fields unset while the appoint info
                    // stays set.
                    Arrays.stream(appRemDOArr).filter(appRemDO -> appRemDO.getLong("id") == dy.getLong("appremid"))
                        .findFirst()
                        .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
                });
        }
        // Runs after this class's matching, so the superclass sees the info set above.
        super.supplyAppointInfo();
    }

    /**
     * 补充离任信息
     */
    @Override
    public void supplyRemoveInfo() {
        for (AppRemCollFinishBO bo : getBOWithNoRem()) {
            long appRemPersonId = bo.getAppRemPersonId();
            DynamicObject dyObj = bo.getDyObj();
            // Branches on the object's own isacrpersonnel: "1" matches records by person, any
            // other value matches by the same appremregid.
            if (HRStringUtils.equals(dyObj.getString("isacrpersonnel"), "1")) {
                // Besides person and REMOVE type, records with status "2" or validstatus "1" or
                // "2" are skipped.
                Arrays.stream(appRemCollDOArr)
                    .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                    .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.REMOVE.getNumber()))
                    .filter(dy -> !HRStringUtils.equals(dy.getString("status"),"2")
                        && !HRStringUtils.equals(dy.getString("validstatus"),"1")
                        && !HRStringUtils.equals(dy.getString("validstatus"),"2"))
                    .findFirst()
                    .ifPresent(dy -> {
                        AppRemInfo appRemInfo = getAppRemInfo(dy);
                        bo.setRemoveInfo(appRemInfo);
                        Arrays.stream(appRemDOArr)
                            .filter(appRemDO -> appRemDO.getLong("id") == dy.getLong("appremid"))
                            .findFirst()
                            .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
                    });
            } else {
                // Matching by registration id has no status or validstatus filter, unlike the
                // person branch.
                long appremregid = dyObj.getLong("appremregid");
                Arrays.stream(appRemCollDOArr)
                    .filter(dy -> dy.getLong("appremregid") == appremregid)
                    .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.REMOVE.getNumber()))
                    .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
                    .findFirst()
                    .ifPresent(dy -> {
                        AppRemInfo appRemInfo = getAppRemInfo(dy);
                        bo.setRemoveInfo(appRemInfo);
                        Arrays.stream(appRemDOArr)
                            .filter(appRemDO -> appRemDO.getLong("id") == dy.getLong("appremid"))
                            .findFirst()
                            .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
                    });
            }
        }
        // Called after this class's matching, as in supplyAppointInfo.
        super.supplyRemoveInfo();
    }
}
