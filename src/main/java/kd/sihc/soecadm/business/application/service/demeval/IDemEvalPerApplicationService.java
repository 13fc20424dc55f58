package kd.sihc.soecadm.business.application.service.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 民主测评人员应用服务接口
 */
public interface IDemEvalPerApplicationService {

    /**
     * 更新民主测评人员
     * @param demEvalPerList 要更新的民主测评人员
     */
    void updateDemEvalPer(List<DynamicObject> demEvalPerList);
}
