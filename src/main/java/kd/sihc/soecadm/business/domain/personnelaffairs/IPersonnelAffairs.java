package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 事务处理接口
 */
public interface IPersonnelAffairs {

    /**
     * 人员是否重叠检测接口
     */
    List<Map<String, Object>> personOverlapCheck(List<Map<String, Object>> checkParams);

    /**
     * 通知CoreHR 创建的状态执行方法
     */
    List<Map<String, Object>> personChangeNotice(DynamicObject[] bills);

    /**
     * 通知CoreHR 修改的状态执行方法
     */
    List<Map<String, Object>> personChangeModify(DynamicObject[] bills);

    /**
     * 通知CoreHR 终止的状态执行方法
     */
    List<Map<String, Object>> personChangeStop(DynamicObject[] bills);

    /**
     * 通知CoreHR 已生效的状态执行方法
     */
    List<Map<String, Object>> personChangeEffect(DynamicObject[] bills);
}
