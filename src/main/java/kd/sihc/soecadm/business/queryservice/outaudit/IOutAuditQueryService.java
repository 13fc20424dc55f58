package kd.sihc.soecadm.business.queryservice.outaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Read-only lookups for outside-audit application bills, by a single id or by a list of ids.
 */
public interface IOutAuditQueryService {

    /**
     * 根据ID获取外审申请单
     *
     * @param convoId 外审申请单id
     * @return
     */
    DynamicObject getOutAuditById(Long convoId);

    /**
     * 根据ID列表获取外审申请单
     *
     * @param convoIdList 外审申请单id列表
     * @return
     */
    List<DynamicObject> getOutAuditByIdList(List<Long> convoIdList);

}
