/*
 * Points the base service's stop logic at the soecadm_solicitsup entity.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

/**
 * 征求态度
 */
public class SubCheckSolicitSupDomainService extends AbstractSubCheckDomainService {
    @Override
    protected String getEntityNumber() {
        return "soecadm_solicitsup";
    }
}
