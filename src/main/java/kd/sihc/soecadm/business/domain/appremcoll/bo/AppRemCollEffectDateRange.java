package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 人员任免汇总单生效日期范围
 * <p>
 * The earliest and latest effect date a collection row may take when it is finished.
 */
public class AppRemCollEffectDateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 人员任免汇总单id
     */
    private long appRemCollId;

    /**
     * 最早生效日期
     */
    private Date minDate;

    /**
     * 最晚生效日期
     */
    private Date maxDate;

    public long getAppRemCollId() {
        return appRemCollId;
    }

    public void setAppRemCollId(long appRemCollId) {
        this.appRemCollId = appRemCollId;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
