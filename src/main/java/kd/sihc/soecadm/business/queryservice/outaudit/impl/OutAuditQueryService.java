/*
 * Answers outside-audit bill lookups by single id or id list; each method hands its argument
 * unchanged to one shared OutAuditDomainService and returns its DynamicObject result as is, with
 * no checks or caching.
 */
package kd.sihc.soecadm.business.queryservice.outaudit.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.outaudit.impl.OutAuditDomainService;
import kd.sihc.soecadm.business.queryservice.outaudit.IOutAuditQueryService;

public class OutAuditQueryService implements IOutAuditQueryService {

    /**
     * Built once when the class loads and shared by all instances.
     */
    private final static IOutAuditDomainService outAuditDomainService = new OutAuditDomainService();

    @Override
    public DynamicObject getOutAuditById(Long convoId) {
        return outAuditDomainService.selectOutAuditById(convoId);
    }

    @Override
    public List<DynamicObject> getOutAuditByIdList(List<Long> convoIdList) {
        return outAuditDomainService.selectOutAuditListByIdList(convoIdList);
    }
}
