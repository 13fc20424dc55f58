/*
 * Static wrappers that call the hbpm IStandardPositionService in the hrmp cloud through
 * DispatchServiceHelper.invokeBizService. Each one passes the whole list of parameter maps as a
 * single argument and casts the reply to a map. No state is kept apart from the logger, so the
 * methods can be called independently and in any order.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AppRemHBPMExternalService {

    private static final Log LOG = LogFactory.getLog(AppRemHBPMExternalService.class);

    public static Map<String, Object> invokerAddDarkPosition(List<Map<String, Object>> paramMaps) {
        // Logs the request parameters serialized as JSON before the call, despite the Result tag;
        // the enable and disable wrappers write no such log.
        LOG.info("AppRemReg.invokerAddDarkPosition.Result{}", SerializationUtils.toJsonString(paramMaps));
        return ((Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbpm", "IStandardPositionService",
                "addDarkPosition", new Object[]{paramMaps}));
    }

    public static Map<String, Object> invokerEnableDarkPosition(List<Map<String, Object>> paramMaps) {
        return ((Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbpm", "IStandardPositionService",
                "enableDarkPosition", new Object[]{paramMaps}));
    }

    public static Map<String, Object> invokerDisableDarkPosition(List<Map<String, Object>> paramMaps) {
        return ((Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbpm", "IStandardPositionService",
                "disableDarkPosition", new Object[]{paramMaps}));
    }

    public static Map<String, Object> invokerAddDarkPositionByJob(List<Map<String, Object>> paramMaps) {
        // Same pattern as invokerAddDarkPosition, but routed to the remote addDarkPositionByJob
        // operation.
        LOG.info("AppRemReg.invokerAddDarkPositionByJob.Result{}", SerializationUtils.toJsonString(paramMaps));
        return ((Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbpm", "IStandardPositionService",
                "addDarkPositionByJob", new Object[]{paramMaps}));
    }
}
