package kd.sihc.soecadm.business.application.service.appremcoll;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

/**
 * Entry point for appointment/removal item records. It creates them from bills, finishes them,
 * expires them by registration id, reads their enriched info, and checks the finish state of
 * full-time exemption consultation for bills. Array parameters hold item records unless named
 * otherwise.
 */
public interface AppRemCollApplicationService {

    /**
     * 初始化事项表
     *
     * @param appRemDOArr 任职免职单动态对象
     */
    void initAppRemColl(DynamicObject[] appRemDOArr);

    /**
     * 完结事项表
     *
     * @param appRemCollDOArr 任职免职事项表动态对象（初始植入状态）
     */
    void finishAppRemColl(DynamicObject[] appRemCollDOArr);

    /**
     * 事项表过期
     *
     * @param appRemRegIdList 任职免职登记id
     */
    void termAppRemColl(List<Long> appRemRegIdList);

    /**
     * 获取任职免职事项表相关表单上的信息
     *
     * @param appRemCollDOArr 任职免职事项表动态对象
     * @return 任职免职事项表相关信息
     */
    List<AppRemCollFinishBO> getAppRemInfo(DynamicObject[] appRemCollDOArr);

    /**
     * 因存在同时对同一人任免，同时主职免兼职任的情况。
     * 人员附加了{@link AppRemTypeEnum#REMOVE}的动态对象，返回true，
     * 其余任免类型返回false。
     *
     * @param appRemCollDOArr 任免事项表动态对象
     * @return key事项表id，value时候需要附加临免职务
     */
    Map<Long, Boolean> isNeedTempPosition(DynamicObject[] appRemCollDOArr);

    /**
     * 获取到期可完结的事项数据行生效日范围
     */
    List<AppRemCollEffectDateRange> getEffectDateRange(DynamicObject[] appRemCollDOArr);

    /**
     * 任免单分录业务状态是否全部为征求意见办结
     */
    boolean allFullTimeExemptCollFinish(List<Long> appRemIdList);

    /**
     * 获取所有任免分录业务状态都为征求意见办结中征求意见单的完成时间的最晚日期
     */
    Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList);
}
