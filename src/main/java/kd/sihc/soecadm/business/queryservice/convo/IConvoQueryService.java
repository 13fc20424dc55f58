package kd.sihc.soecadm.business.queryservice.convo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 申请谈话
 */
public interface IConvoQueryService {

    /**
     * 获取谈话
     * @param convoId 谈话id
     * @return DynamicObject
     */
    DynamicObject getConvoById(Long convoId);

    /**
     * 根据谈话idList获取谈话
     * @param convoIdList 谈话idlist
     * @return List<DynamicObject>
     */
    List<DynamicObject> getConvoByIdList(List<Long> convoIdList);

}
