/*
 * Fetches talk records by one ID or by a list of IDs by delegating to one shared
 * ConvoDomainService. Nothing is checked or transformed in between.
 */
package kd.sihc.soecadm.business.queryservice.convo.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService;
import kd.sihc.soecadm.business.queryservice.convo.IConvoQueryService;

/**
 * @description 谈话信息
 */
public class ConvoQueryService implements IConvoQueryService {
    /**
     * Built once when the class loads and shared by all instances.
     */
    private static final IConvoDomainService convoDomainService = new ConvoDomainService();

    @Override
    public DynamicObject getConvoById(Long convoId) {
        return convoDomainService.selectConvoById(convoId);
    }

    @Override
    public List<DynamicObject> getConvoByIdList(List<Long> convoIdList) {
        return convoDomainService.selectConvoListByIdList(convoIdList);
    }
}
