package kd.sihc.soecadm.common.dto.disp;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 暂停任免的任免档案数据
 * <p>
 * One per appointment/removal id: the actual effect date, dispatch batch number and position
 * names of its dispatch entry, and its suspend record (obj). Any of these is null when not found.
 */
public class DispSuSpendEntity {

    private final Long appremId;

    private final Date actuallyEffectDate;

    private final DynamicObject obj;

    private final String dispBatchNumber;

    private final String aPositionName;

    private final String rPositionName;

    public DispSuSpendEntity(Long appremId, Date actuallyEffectDate, DynamicObject obj, String dispBatchNumber,
                             String aPositionName, String rPositionName) {
        this.appremId = appremId;
        this.actuallyEffectDate = actuallyEffectDate;
        this.obj = obj;
        this.dispBatchNumber = dispBatchNumber;
        this.aPositionName = aPositionName;
        this.rPositionName = rPositionName;
    }

    /**
     * 任免单id
     */
    public Long getAppremId() {
        return appremId;
    }

    /**
     * 实际生效日期
     */
    public Date getActuallyEffectDate() {
        return actuallyEffectDate;
    }

    /**
     * 暂停任免记录
     */
    public DynamicObject getObj() {
        return obj;
    }

    /**
     * 发文批次号
     */
    public String getDispBatchNumber() {
        return dispBatchNumber;
    }

    /**
     * 新任职务名称
     */
    public String getAPositionName() {
        return aPositionName;
    }

    /**
     * 原任职务名称
     */
    public String getRPositionName() {
        return rPositionName;
    }
}
