/*
 * Base of a chain that fills appoint and remove info on a shared list of collected BOs. Subclasses
 * fill what they can and then call the base method, which forwards to nextSupply. Links therefore
 * run in the order set through setNextSupply, and the chain stops at a link with no successor or
 * one that does not call super. Helper methods pick out BOs still missing info and build
 * AppRemInfo objects from entity rows.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.util.CollectionUtils;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.common.utils.PropUtils;

public abstract class SupplyAppRemInfo {
    /**
     * A null value ends the chain; the base supply methods check for it before forwarding.
     */
    protected SupplyAppRemInfo nextSupply;
    private final List<AppRemCollFinishBO> appRemCollFinishBOList;

    public SupplyAppRemInfo(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        this.appRemCollFinishBOList = appRemCollFinishBOList;
    }

    public void setNextSupply(SupplyAppRemInfo nextSupply) {
        this.nextSupply = nextSupply;
    }


    public void supplyAppointInfo() {
        if (nextSupply != null) {
            nextSupply.supplyAppointInfo();
        }
    }


    public void supplyRemoveInfo() {
        if (nextSupply != null) {
            nextSupply.supplyRemoveInfo();
        }
    }

    /**
     * The filter runs on each call, so a BO filled by an earlier link is no longer returned; a
     * null or empty list gives an empty result.
     */
    protected List<AppRemCollFinishBO> getBOWithNoApp() {
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }

        return appRemCollFinishBOList.stream()
                .filter(bo -> Objects.isNull(bo.getAppointInfo())).collect(Collectors.toList());

    }

    protected List<AppRemCollFinishBO> getBOWithNoRem() {
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }

        return appRemCollFinishBOList.stream().filter(bo -> Objects.isNull(bo.getRemoveInfo())).collect(Collectors.toList());

    }

    /**
     * A person is listed once if any of their BOs lacks appoint or remove info; e.g. BOs for
     * person 5 missing appoint, person 5 missing remove, and a complete person 9 give [5].
     */
    protected List<Long> getNoAppRemPersonId() {
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }

        return appRemCollFinishBOList.stream()
                .filter(bo -> Objects.isNull(bo.getAppointInfo()) || Objects.isNull(bo.getRemoveInfo()))
                .map(AppRemCollFinishBO::getAppRemPersonId).distinct().collect(Collectors.toList());

    }

    /**
     * Maps a row whose own "id" becomes the app-rem id; unlike getAppRemInfo, it sets no batch
     * number and no isacrpersonnel flag.
     */
    protected AppRemInfo getAppRemInfoBAppRem(DynamicObject dy) {
        AppRemInfo appRemInfo = new AppRemInfo();
        appRemInfo.setAppRemId(dy.getLong("id"));
        appRemInfo.setAppRemRegId(dy.getLong("appremregid"));
        appRemInfo.setCompany(dy.getLong(PropUtils.getIdDot("company")));
        appRemInfo.setAdminOrg(dy.getLong(PropUtils.getIdDot("department")));
        appRemInfo.setPostPattern(dy.getString("postpattern"));
        appRemInfo.setJob(dy.getLong(PropUtils.getIdDot("job")));
        appRemInfo.setPosition(dy.getLong(PropUtils.getIdDot("position")));
        appRemInfo.setStdPosition(dy.getLong(PropUtils.getIdDot("stposition")));
        appRemInfo.setPosType(dy.getLong(PropUtils.getIdDot("postype")));
        appRemInfo.setAppointType(dy.getLong(PropUtils.getIdDot("appointtype")));
        appRemInfo.setEffectDate(dy.getDate("effectdate"));
        return appRemInfo;
    }

    /**
     * Maps a row that carries the app-rem id in an "appremid" field, so the row's own id is not
     * used.
     */
    protected AppRemInfo getAppRemInfo(DynamicObject dy) {
        AppRemInfo appRemInfo = new AppRemInfo();
        appRemInfo.setAppRemId(dy.getLong("appremid"));
        appRemInfo.setAppRemRegId(dy.getLong("appremregid"));
        appRemInfo.setDispBatchNumber(dy.getString("dispbatchnumber"));
        appRemInfo.setCompany(dy.getLong(PropUtils.getIdDot("company")));
        appRemInfo.setAdminOrg(dy.getLong(PropUtils.getIdDot("department")));
        appRemInfo.setPostPattern(dy.getString("postpattern"));
        appRemInfo.setJob(dy.getLong(PropUtils.getIdDot("job")));
        appRemInfo.setPosition(dy.getLong(PropUtils.getIdDot("position")));
        appRemInfo.setStdPosition(dy.getLong(PropUtils.getIdDot("stposition")));
        appRemInfo.setPosType(dy.getLong(PropUtils.getIdDot("postype")));
        appRemInfo.setAppointType(dy.getLong(PropUtils.getIdDot("appointtype")));
        appRemInfo.setEffectDate(dy.getDate("effectdate"));
        // The property is optional on some entity types
        DynamicProperty isArcPersonnelProp = dy.getDynamicObjectType().getProperty("isacrpersonnel");
        // When the property is absent the flag stays unset on the AppRemInfo; when it is present,
        // its value is cast to String.
        if (isArcPersonnelProp != null) {
            appRemInfo.setIsArcPersonnel((String) isArcPersonnelProp.getValue(dy));
        }
        return appRemInfo;
    }

    /**
     * Copies status and validity from the source row; callers add this after mapping, since
     * neither mapper reads these fields.
     */
    protected void supplyAppRemStatus(AppRemInfo appRemInfo, DynamicObject appRemDO) {
        appRemInfo.setAppRemStatus(appRemDO.getString("appremstatus"));
        appRemInfo.setAppRemValidStatus(appRemDO.getString("validstatus"));
    }
}
