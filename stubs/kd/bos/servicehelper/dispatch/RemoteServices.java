// Stand-in for the platform's service registry: maps (app, service) to one handler class whose static
// method of the same name, taking the call's Object[] params, does the work over the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class RemoteServices {

    private static final Map<String, Class<?>> HANDLERS = Map.ofEntries(
            Map.entry("hrpi/IHRPIPersonService", HrpiPersonService.class),
            Map.entry("hrpi/IHRPIEmployeeService", HrpiEmployeeService.class),
            Map.entry("hrpi/IHRPIDepempService", HrpiDepempService.class),
            Map.entry("hrpi/IHRPIPersonSyncService", HrpiPersonSyncService.class),
            Map.entry("hrpi/IHRPIPersonGenericQueryService", HrpiPersonGenericQueryService.class),
            Map.entry("hrpi/IHRPIPersonGenericService", HrpiPersonGenericService.class),
            Map.entry("hbpm/IStandardPositionQueryService", HbpmStandardPositionQueryService.class),
            Map.entry("hbpm/IStandardPositionService", HbpmStandardPositionService.class),
            Map.entry("hbjm/IHBJMService", HbjmService.class),
            Map.entry("hbjm/IHBJMJobLevelGradeService", HbjmJobLevelGradeService.class),
            Map.entry("haos/IHAOSBatchAdminOrgInfoQueryService", HaosAdminOrgQueryService.class),
            Map.entry("hrcs/IHRCSActivityService", HrcsActivityService.class),
            Map.entry("hrcs/IHRCSActivityWfQueryService", HrcsActivityWfQueryService.class),
            Map.entry("hrcs/IHRCSBizDataPermissionService", HrcsBizDataPermissionService.class),
            Map.entry("hrcs/IHRCSDataPermissionService", HrcsDataPermissionService.class),
            Map.entry("hrcs/IHRCSService", HrcsService.class),
            Map.entry("hrcs/IHRCSStrategyService", HrcsStrategyService.class),
            Map.entry("hpfs/IHPFSPersonChgService", HpfsPersonChgService.class),
            Map.entry("hspm/IHSPMService", HspmService.class),
            Map.entry("bes/IEvalTaskService", BesEvalTaskService.class),
            Map.entry("bes/AdjustEvalRelationMService", BesEvalRelationService.class),
            Map.entry("bes/IEvalTaskAnonService", BesEvalTaskAnonService.class),
            Map.entry("bes/IEvalTaskResultService", BesEvalTaskResultService.class),
            Map.entry("soeem/IEvalMsgSendService", SoeemEvalMsgSendService.class),
            Map.entry("soebs/IParamConfigService", SoebsParamConfigService.class),
            Map.entry("soebs/IEvalMsgTempService", SoebsEvalMsgTempService.class),
            Map.entry("soecs/AppRemPersonMService", SoecsAppRemPersonService.class),
            Map.entry("soecs/SystemConfigMService", SoecsSystemConfigService.class));

    private RemoteServices() {
    }

    /** Runs the handler of (app, service, method); an unknown one fails with its full name. */
    public static Object invoke(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        String name = cloudId + "/" + appId + "/" + serviceName + "." + methodName;
        Class<?> handler = HANDLERS.get(appId + "/" + serviceName);
        Method method = null;
        if (handler != null) {
            try {
                method = handler.getMethod(methodName, Object[].class);
            } catch (NoSuchMethodException e) {
                method = null;
            }
        }
        if (method == null) {
            throw new UnsupportedOperationException("No stand-in for remote service " + name);
        }
        try {
            return method.invoke(null, (Object) (params == null ? new Object[0] : params));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("Remote service " + name + " failed", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Remote service " + name + " not callable", e);
        }
    }
}
