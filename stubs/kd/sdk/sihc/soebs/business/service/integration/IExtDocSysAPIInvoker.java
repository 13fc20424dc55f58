// Stand-in for the SDK's extension point of the external document system: the invoker that receives the pushed bills.
package kd.sdk.sihc.soebs.business.service.integration;

import java.util.List;
import java.util.Map;

public interface IExtDocSysAPIInvoker {

    /** Sends the bills' values to the external system; returns its answers per bill (or null). */
    List<Map<String, Object>> invoke(List<Map<String, Object>> params);

    /** Called after {@link #invoke(List)} with the same values. */
    void afterInvoke(List<Map<String, Object>> params);
}
