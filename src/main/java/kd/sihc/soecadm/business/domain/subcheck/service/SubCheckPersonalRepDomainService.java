/*
 * Points the base service's stop logic at the soecadm_personalrep entity.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

/**
 * 个人报告
 */
public class SubCheckPersonalRepDomainService extends AbstractSubCheckDomainService {
    @Override
    protected String getEntityNumber() {
        return "soecadm_personalrep";
    }
}
