// Stand-in for the platform's remote-service dispatch: routes each call to its in-process handler.
package kd.bos.servicehelper;

import kd.bos.servicehelper.dispatch.RemoteServices;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    /** Runs {@code serviceName.methodName} of the app {@code appId} (an unknown one throws). */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return RemoteServices.invoke(cloudId, appId, serviceName, methodName, params);
    }
}
