/*
 * Forwards each personnel-affairs call unchanged to a domain service obtained from the service
 * factory. The calls cover overlap checks on parameter lists; notice, stop and effect processing
 * for bill arrays; success and failure recording per bill id; and a status query.
 */
package kd.sihc.soecadm.business.application.service.personnelaffairs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.personnelaffairs.PersonnelAffairsDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.personChange.PerChgResDto;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * @description 人事事务应用服务
 */
public class PersAffairsApplicationService {
    /**
     * Resolved once at class load and shared by every caller.
     */
    private static final PersonnelAffairsDomainService personnelAffairsDomainService = ServiceFactory.getService(PersonnelAffairsDomainService.class);

    public List<CrossValidateResDto> personOverlapCheck(List<CrossValidateParamDto> crossValidateParam) {
        return personnelAffairsDomainService.personOverlapCheck(crossValidateParam);
    }

    public List<PerChgResDto> personChangeNotice(DynamicObject[] bills) {
        return personnelAffairsDomainService.personChangeNotice(bills);
    }

    public List<PerChgResDto> personChangeStop(DynamicObject[] bills) {
        return personnelAffairsDomainService.personChangeStop(bills);
    }

    public List<PerChgResDto> personChangeEffect(DynamicObject[] bills) {
        return personnelAffairsDomainService.personChangeEffect(bills);
    }

    /**
     * Records the notice outcome for one bill id and operation name; the fail variant also passes
     * the error text.
     */
    public void excutePersonChangeNoticeSuccess(long billId, String operation) {
        personnelAffairsDomainService.excutePersonChangeNoticeSuccess(billId, operation);
    }

    public void excutePersonChangeNoticeFail(long billId, String operation, String errorInfo) {
        personnelAffairsDomainService.excutePersonChangeNoticeFail(billId, operation, errorInfo);
    }

    public void excutePersonChangeEffectFail(long billId, String errorInfo) {
        personnelAffairsDomainService.excutePersonChangeEffectFail(billId, errorInfo);
    }

    /**
     * Unlike the other outcome methods, the effect-success path returns the domain service's
     * boolean result to the caller.
     */
    public boolean excutePersonChangeEffectSuccess(long billId, String errorInfo) {
        return personnelAffairsDomainService.excutePersonChangeEffectSuccess(billId, errorInfo);
    }

    public boolean getAffairsSpiStatus() {
        return personnelAffairsDomainService.getAffairsSpiStatus();
    }
}
