/*
 * Serves the publication query interface by forwarding each call to one of two static domain
 * services. getPubPerByIdList, getPubPerByPubBatId and getPubPerByAppRemRegId go to
 * PubPerDomainService. All other methods go to PubBatDomainService, including every person-entry
 * lookup and the single pub-per lookup getPubPerByPubPerId. No method alters its argument or its
 * result, so null and empty-list behaviour is whatever the chosen domain service does.
 */
package kd.sihc.soecadm.business.queryservice.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;

public class PubQueryService implements IPubQueryService {

    private final static IPubPerDomainService pubPerDomainService = new PubPerDomainService();

    private final static IPubBatDomainService pubBatDomainService = new PubBatDomainService();

    @Override
    public List<DynamicObject> getPubPerByIdList(List<Long> pubPerIdList) {
        return pubPerDomainService.selectPubPerListByIdList(pubPerIdList);
    }

    @Override
    public List<DynamicObject> getPubBatByIdList(List<Long> pubBatIdList) {
        return pubBatDomainService.selectPubBatListById(pubBatIdList);
    }

    @Override
    public List<DynamicObject> getPerEntryByPubPerIdList(List<Long> pubPerIdList) {
        return pubBatDomainService.selectPerEntryByPubPerIdList(pubPerIdList);
    }

    @Override
    public DynamicObject getPerEntryByPubPerId(Long pubPerId) {
        return pubBatDomainService.selectPerByPerId(pubPerId);
    }

    @Override
    public DynamicObject getPubPerByPubPerId(Long perId) {
        // Passes perId to the batch domain service's selectPubPerByPerId; it is not a pub-per id.
        return pubBatDomainService.selectPubPerByPerId(perId);
    }

    @Override
    public DynamicObject getPerEntryByPerEntryId(Long perEntryId) {
        return pubBatDomainService.selectPerByPerEntryId(perEntryId);
    }

    @Override
    public List<DynamicObject> getPerEntryByPerEntryIdList(List<Long> perEntryIdList) {
        return pubBatDomainService.selectPerEntryByPerEntryIdList(perEntryIdList);
    }

    /**
     * Takes a list of batch ids despite the singular method name and forwards the whole list in
     * one call.
     */
    @Override
    public List<DynamicObject> getPubPerByPubBatId(List<Long> pubBatIdList) {
        return pubPerDomainService.selectPubPerListByPubBatIdList(pubBatIdList);
    }

    @Override
    public DynamicObject getPubBatById(Long pubBatId) {
        return pubBatDomainService.selectPubBatById(pubBatId);
    }

    @Override
    public DynamicObject getPubPerByAppRemRegId(Long appRemRegId) {
        return pubPerDomainService.selectPubPerByAppRemRegId(appRemRegId);
    }
}
