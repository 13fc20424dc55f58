/*
 * Fills missing appoint and remove info from records the caller passes in, matching by person or
 * by registration id rather than by record id. A null array is treated as empty, and the parent
 * "soecadm_apprem" rows are queried once in the constructor. Matching needs ismainpost "1" in
 * every branch, and the first match is handed to setAppHandle or setRemHandle, which set the info
 * and copy status from the parent row. Each override ends by calling the superclass method.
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
 * 人员任免Coll补充数据
 *
 **/
public class AppRemCollSupply extends SupplyAppRemInfo {

    private final DynamicObject[] appRemCollDOArr;
    private final DynamicObject[] appRemDOArr;


    public AppRemCollSupply(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        super(appRemCollFinishBOList);
        // Null becomes an empty array so the constructor's stream does not throw and the later
        // searches simply find nothing.
        if (appRemCollDOArr == null) {
            appRemCollDOArr = new DynamicObject[0];
        }
        this.appRemCollDOArr = appRemCollDOArr;
        // Loaded once here; both handle methods search this array by appremid.
        appRemDOArr = HRBaseServiceHelper.create("soecadm_apprem").queryOriginalArray("id,appremstatus,validstatus",
                new QFilter("id", "in", Arrays.stream(appRemCollDOArr).map(dy -> dy.getLong("appremid")).collect(Collectors.toList())).toArray());
    }

    @Override
    public void supplyAppointInfo() {
        for (AppRemCollFinishBO appRemCollFinishBO : getBOWithNoApp()) {
            long appRemPersonId = appRemCollFinishBO.getAppRemPersonId();
            // First record with the same appremper id, ismainpost "1" and type APPOINT; with none
            // the object is left unchanged.
            Arrays.stream(appRemCollDOArr)
                .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
                .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.APPOINT.getNumber()))
                .findFirst()
                .ifPresent(dy -> setAppHandle(appRemCollFinishBO, dy));
        }
        super.supplyAppointInfo();
    }

    /**
     * Shared by the appoint search; a missing parent row leaves status unset but the appoint info
     * stays set.
     */
    private void setAppHandle(AppRemCollFinishBO appRemCollFinishBO, DynamicObject dy) {
        AppRemInfo appRemInfo = getAppRemInfo(dy);
        appRemCollFinishBO.setAppointInfo(appRemInfo);
        Arrays.stream(appRemDOArr).filter(appRemDO -> appRemDO.getLong("id") == dy.getLong("appremid"))
            .findFirst()
            .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
    }

    /**
     * 补充离任信息
     */
    @Override
    public void supplyRemoveInfo() {
        for (AppRemCollFinishBO appRemCollFinishBO : getBOWithNoRem()) {
            long appRemPersonId = appRemCollFinishBO.getAppRemPersonId();
            DynamicObject dyObj = appRemCollFinishBO.getDyObj();
            // isacrpersonnel "1" on the object selects matching by person; any other value, null
            // included, matches by appremregid.
            if (HRStringUtils.equals(dyObj.getString("isacrpersonnel"), "1")) {
                // Unlike the database supply, no status or validstatus filter is applied in this
                // branch.
                Arrays.stream(appRemCollDOArr)
                    .filter(dy -> dy.getLong(PropUtils.getIdDot("appremper")) == appRemPersonId)
                    .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
                    .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.REMOVE.getNumber()))
                    .findFirst()
                    .ifPresent(dy -> setRemHandle(appRemCollFinishBO, dy));
            } else {
                // Records from the same registration qualify whatever their appremper, as long as
                // they are main-post REMOVE records.
                long appremregid = dyObj.getLong("appremregid");
                Arrays.stream(appRemCollDOArr)
                    .filter(dy -> dy.getLong("appremregid") == appremregid)
                    .filter(dy -> HRStringUtils.equals(dy.getString("type"), AppRemTypeEnum.REMOVE.getNumber()))
                    .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
                    .findFirst()
                    .ifPresent(dy -> setRemHandle(appRemCollFinishBO, dy));
            }
        }
        // Superclass step runs after both branches have set what they found.
        super.supplyRemoveInfo();
    }

    /**
     * Mirror of setAppHandle for remove info; the parent row is again matched by appremid.
     */
    private void setRemHandle(AppRemCollFinishBO appRemCollFinishBO, DynamicObject dy) {
        AppRemInfo appRemInfo = getAppRemInfo(dy);
        appRemCollFinishBO.setRemoveInfo(appRemInfo);
        Arrays.stream(appRemDOArr).filter(appRemDO -> appRemDO.getLong("id") == dy.getLong("appremid"))
            .findFirst()
            .ifPresent(appRemDO -> supplyAppRemStatus(appRemInfo, appRemDO));
    }


}
