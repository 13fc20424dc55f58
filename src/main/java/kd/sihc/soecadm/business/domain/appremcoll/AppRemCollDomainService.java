package kd.sihc.soecadm.business.domain.appremcoll;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

/**
 * @Description: 任免人员集合领域服务
 */
public interface AppRemCollDomainService {

    /**
     * 根据活动单据初始化人员集合数据
     */
     void initAppRemColl(DynamicObject [] activityBillArray);


    /**
     * 完成人员集合数据
     */
    public void finishAppRemColl(List<AppRemCollFinishBO> collBillBO);

    /**
     * 终止任免流程对应的人员集合数据
     */
    public void termAppRemColl(List<Long> appRegIdList);

    /**
     * 设置人员集合的生效日期范围
     */
    public List<AppRemCollEffectDateRange> setDateRange(List<AppRemCollFinishBO> collBillBO);


    /**
     * 判断全职脱产人员集合是否全部完成
     * @param appRegIdList 任免流程id 集合
     */
    boolean allFullTimeExemptCollFinish(List<Long> appRegIdList);


    /**
     * 查找全职脱产人员集合最近的完成时间
     */
    Date latestFullTimeExemptCollFinishTime(List<Long> appRemRegIds);

}
