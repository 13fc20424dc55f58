/*
 * Implements the app-rem record service by passing queries and updates to one domain-service
 * instance, and builds new soecadm_appremrec records itself. A record is generated only for
 * registrations whose appremtype is "0" or "1"; other types are skipped without error.
 */
package kd.sihc.soecadm.business.application.service.appremrec.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;
import kd.sihc.soecadm.business.domain.appremrec.IAppRemRecDomainService;
import kd.sihc.soecadm.business.domain.appremrec.impl.AppRemRecDomainService;

public class AppRemRecApplicationService implements IAppRemRecApplicationService {
    /**
     * One domain-service instance, created when the class loads, serves every instance of this
     * class.
     */
    private static final IAppRemRecDomainService appRemRecDomainService = new AppRemRecDomainService();
    @Override
    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return appRemRecDomainService.queryOne(selectProperties, filter);
    }

    @Override
    public void generateAppRemRec(DynamicObject appRemRegDy) {
        String appRemType=appRemRegDy.getString("appremtype");
        // Any other type, including a null from getString, produces no record and no error.
        if("0".equals(appRemType) || "1".equals(appRemType)){
            DynamicObject appRemRecDy = appRemRecDomainService.generateEmptyDynamicObject();
            // The bill number comes from the code rule for soecadm_appremrec, applied to the new
            // object before any of its fields are set.
            String number = CodeRuleServiceHelper.getNumber("soecadm_appremrec", appRemRecDy, null);
            appRemRecDy.set("billno", number);
            appRemRecDy.set("appremregid", appRemRegDy.getLong("id"));
            appRemRecDy.set("appremregid", appRemRegDy.getLong("id"));
            appRemRecDy.set("appremper", appRemRegDy.get("appremper"));
            appRemRecDy.set("billstatus", "A");
            appRemRecDy.set("auditstatus", "A");
            appRemRecDomainService.saveOne(appRemRecDy);
        }
    }

    @Override
    public void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap) {
        appRemRecDomainService.updateByAppRemReg(appRemRegId, valueMap);
    }
}
