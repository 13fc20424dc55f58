// Stand-in for the HR remote-service helper: routes each call to its in-process handler.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.dispatch.RemoteServices;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return RemoteServices.invoke(cloudId, appId, serviceName, methodName, params);
    }

    /** A service of an app in the "hrmp" cloud. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke("hrmp", appId, serviceName, methodName, params);
    }
}
