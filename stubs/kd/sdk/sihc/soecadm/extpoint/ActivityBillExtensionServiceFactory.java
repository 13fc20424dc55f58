// Stand-in for the SDK's factory of extension activity-bill hooks: no extension hook is installed in this stand-in.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.ArrayList;
import java.util.List;

public final class ActivityBillExtensionServiceFactory {

    private ActivityBillExtensionServiceFactory() {
    }

    /** The extension hook of the entity; null, as none is installed. */
    public static AbstractActivityBillCommonService getService(String entityNumber) {
        return null;
    }

    /** All extension hooks; empty, as none is installed. */
    public static List<AbstractActivityBillCommonService> getAllExtnesionService() {
        return new ArrayList<>(0);
    }
}
