/*
 * Points the base service's stop logic at the soecadm_reviewfile entity.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

/**
 * 考察材料
 */
public class SubCheckReviewFileDomainService extends AbstractSubCheckDomainService {
    @Override
    protected String getEntityNumber() {
        return "soecadm_reviewfile";
    }

}
