/*
 * Decides whether an appointment/removal registration (soecadm_appremreg) may be terminated, and
 * records a termination on it. The class extends the base helper bound to that entity, so queryOne
 * and saveOne act on registrations. One shared instance is handed out through a lazily loaded
 * holder. appRemRegCanStop re-reads status from storage. terminateAppRemReg stamps date,
 * terminator and explanation, then saves.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;

/**
 * @Description： 申请制任免登记终止服务
 */
public class TerminationHelper extends HRBaseServiceHelper {
    private static final Log LOG = LogFactory.getLog(TerminationHelper.class);

    public TerminationHelper() {
        super("soecadm_appremreg");
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance.
     */
    private static class Instance{
        private static final TerminationHelper INSTANCE = new TerminationHelper();
    }

    public static TerminationHelper getInstance(){
        return TerminationHelper.Instance.INSTANCE;
    }


    public boolean appRemRegCanStop(DynamicObject appRemReg) {
        // Re-reads only the two status fields by primary key, so the decision uses stored values,
        // not unsaved changes on the passed object.
        appRemReg = queryOne("appremstatus,validstatus", appRemReg.getPkValue());
        String appRemStatus = appRemReg.getString("appremstatus");
        String validStatus = appRemReg.getString("validstatus");
        // Stopping is allowed unless the validity status is VALID_DONE or the registration status
        // is APPREM_STOP or APPREM_WAIT.
        return !AppRemValidStatusEnum.VALID_DONE.getKey().equals(validStatus) && !AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemStatus) && !AppRemStatusEnum.APPREM_WAIT.getKey().equals(appRemStatus);
    }

    public void terminateAppRemReg(DynamicObject appRemReg, AppRemTerminateTypeEnum terminateType) {
        appRemReg.set("terminationdate", new Date());
        // Manual terminations record the current user as terminator. All other types record the
        // fixed id 1L.
        Long terminator = AppRemTerminateTypeEnum.TERMINATE_MANUAL == terminateType ? RequestContext.get().getCurrUserId(): 1L;
        appRemReg.set("terminator", terminator);
        // Only the automatic and departure types set a localized explanation; other types keep
        // whatever explanation is already on the object.
        if (AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC == terminateType) {
            appRemReg.set("terminationexplain", ResManager.loadKDString("强任终止", "AppRemRegApplicationService_1", "sihc-soecadm-business", new Object[0]));
        } else if (AppRemTerminateTypeEnum.TERMINATE_DEPART == terminateType) {
            appRemReg.set("terminationexplain", ResManager.loadKDString("离职终止", "AppRemRegApplicationService_2", "sihc-soecadm-business", new Object[0]));
        } else if (AppRemTerminateTypeEnum.TERMINATE_FROM_REM == terminateType) {
            //TODO：人事异动终止
        }

        // Saves in every case, including types that set no explanation.
        saveOne(appRemReg);
    }
}
