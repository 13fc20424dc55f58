/*
 * Points the base service's stop logic at the soecadm_complaintrep entity.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

/**
    * 申请函询
    */
public class SubCheckComplaintRepDomainService extends AbstractSubCheckDomainService {
    @Override
    protected String getEntityNumber() {
        return "soecadm_complaintrep";
    }
}
