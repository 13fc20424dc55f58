/*
 * Holds one appointment/removal collection record while it is being finished: the raw
 * DynamicObject, its affair record, a type, and up to four post snapshots (appointment, removal,
 * temporary post, rotation). The id getters read straight from the raw record and throw
 * NullPointerException if it was never set. The date and archive checks instead return false when
 * the appointment or removal part they need is missing, so callers can ask them at any time.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class AppRemCollFinishBO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 任免归集信息
     */
    private DynamicObject dyObj;
    /**
     * 任免事项
     */
    private DynamicObject appRemAffairDO;
    /**
     * 类型
     */
    private AppRemTypeEnum appRemTypeEnum;

    /**
     * 任命信息
     */
    private AppRemInfo appointInfo;

    /**
     * 免职信息
     */
    private AppRemInfo removeInfo;

    /**
     * 临时任职因公出国信息
     */
    private PositionInfo tempPositionInfo;

    /**
     * 轮岗交流信息
     */
    private PositionInfo transPositionInfo;

    public DynamicObject getAppRemAffairDO() {
        return appRemAffairDO;
    }

    public void setAppRemAffairDO(DynamicObject appRemAffairDO) {
        this.appRemAffairDO = appRemAffairDO;
    }

    /**
     * Source of every id getter below, so it must be set before any of them is called; toString
     * prints only its id.
     */
    public DynamicObject getDyObj() {
        return dyObj;
    }

    public void setDyObj(DynamicObject dyObj) {
        this.dyObj = dyObj;
    }

    public AppRemInfo getAppointInfo() {
        return appointInfo;
    }

    public void setAppointInfo(AppRemInfo appointInfo) {
        this.appointInfo = appointInfo;
    }

    public AppRemInfo getRemoveInfo() {
        return removeInfo;
    }

    public void setRemoveInfo(AppRemInfo removeInfo) {
        this.removeInfo = removeInfo;
    }

    public PositionInfo getTempPositionInfo() {
        return tempPositionInfo;
    }

    public void setTempPositionInfo(PositionInfo tempPositionInfo) {
        this.tempPositionInfo = tempPositionInfo;
    }

    public PositionInfo getTransPositionInfo() {
        return transPositionInfo;
    }

    public void setTransPositionInfo(PositionInfo transPositionInfo) {
        this.transPositionInfo = transPositionInfo;
    }

    public AppRemTypeEnum getAppRemTypeEnum() {
        return appRemTypeEnum;
    }

    public void setAppRemTypeEnum(AppRemTypeEnum appRemTypeEnum) {
        this.appRemTypeEnum = appRemTypeEnum;
    }

    @Override
    public String toString() {
        // Prints only the id of each DynamicObject, or "null", not the whole object; the four info
        // parts use their own toString.
        return "AppRemCollFinishBO{" +
                "appRemCollDO=" + (dyObj == null ? "null" : dyObj.getLong("id")) +
                ", appRemAffairDO=" + (appRemAffairDO == null ? "null" : appRemAffairDO.getLong("id")) +
                ", appRemTypeEnum=" + appRemTypeEnum +
                ", appointInfo=" + appointInfo +
                ", removeInfo=" + removeInfo +
                ", tempPositionInfo=" + tempPositionInfo +
                ", transPositionInfo=" + transPositionInfo +
                '}';
    }

    /**
     * Reads the appremregid field of the raw record, not the appRemRegId held in appointInfo or
     * removeInfo; fails fast with NullPointerException when dyObj is null.
     */
    public long getAppRemRegId() {
        return Objects.requireNonNull(this.dyObj).getLong("appremregid");
    }

    public long getAppRemId() {
        return Objects.requireNonNull(this.dyObj).getLong("appremid");
    }

    public long getAppRemCollId() {
        return Objects.requireNonNull(this.dyObj).getLong("id");
    }

    public long getAppRemPersonId() {
        // The appremper field may hold a loaded person object or a bare Long id, so both shapes
        // are accepted; any other value, null included, yields 0.
        Object personObj = Objects.requireNonNull(this.dyObj).get("appremper");
        if (personObj instanceof DynamicObject) {
            return ((DynamicObject) personObj).getLong("id");
        } else if (personObj instanceof Long) {
            return (Long) personObj;
        }
        return 0;
    }

    /**
     * 任命日期是否==免职日期
     *
     * @return true: 任免日期相等 false:任免日期不相等
     */
    public boolean appDateEqRemDate() {
        // A missing appointment or removal part counts as not equal rather than throwing.
        if (this.appointInfo == null || this.removeInfo == null) {
            return false;
        }
        Date appEffDate = this.appointInfo.getEffectDate();
        Date remEffDate = this.removeInfo.getEffectDate();
        if (appEffDate == null || remEffDate == null) {
            return false;
        }

        // Date.equals compares milliseconds, so two dates on the same day with different times are
        // not equal.
        return appEffDate.equals(remEffDate);
    }

    /**
     * 免职日期是否 < 任命日期
     *
     * @return true: 免职日期 < 任命日期 false:免职日期 >= 任命日期
     */
    public boolean remDateBefAppDate() {
        if (this.appointInfo == null || this.removeInfo == null) {
            return false;
        }
        Date appEffDate = this.appointInfo.getEffectDate();
        Date remEffDate = this.removeInfo.getEffectDate();
        if (appEffDate == null || remEffDate == null) {
            return false;
        }
        // Strict comparison: with removal at 1000 ms and appointment at 2000 ms it returns true,
        // but equal dates return false, a case appDateEqRemDate covers instead.
        return remEffDate.before(appEffDate);
    }

    public boolean isAcrPersonnel() {
        if (this.appointInfo == null) {
            return false;
        }
        // Only the appointment side decides; the flag must be the string "1", and AppRemInfo
        // starts it at "0".
        return HRStringUtils.equals(this.appointInfo.getIsArcPersonnel(), "1");
    }
}
