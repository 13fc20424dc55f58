// Stand-in for the sibling module's document-system integration: pushes publicity bills to the configured invoker.
package kd.sihc.soebs.business.domain.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.sihc.soebs.business.service.integration.IExtDocSysAPIInvoker;
import kd.sihc.soebs.business.util.AppParamUtil;
import kd.sihc.soebs.common.util.StandInText;

/**
 * The integration is on when the soebs parameter "isintegrationpubsys" is true; the invoker is
 * the class named by the parameter "pubsysinvoker" (an {@link IExtDocSysAPIInvoker}).
 */
public class IntegrateDocSysService {

    private static final Log LOG = LogFactory.getLog(IntegrateDocSysService.class);
    private static final IntegrateDocSysService INSTANCE = new IntegrateDocSysService();

    public static IntegrateDocSysService getInstance() {
        return INSTANCE;
    }

    public Boolean isIntegrationPubSys() {
        Object value = AppParamUtil.getAppParam("soebs", null, "isintegrationpubsys");
        return value != null && ("true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value)));
    }

    /** Hands each bill's plain values to the invoker (invoke, then afterInvoke); nothing when none is configured. */
    public void pushPublicity(List<DynamicObject> pubBats) {
        Object invokerName = AppParamUtil.getAppParam("soebs", null, "pubsysinvoker");
        if (invokerName == null || pubBats == null || pubBats.isEmpty()) {
            LOG.info("IntegrateDocSysService.pushPublicity: no invoker configured, {} bill(s) not pushed",
                    pubBats == null ? 0 : pubBats.size());
            return;
        }
        List<Map<String, Object>> params = new ArrayList<>(pubBats.size());
        for (DynamicObject pubBat : pubBats) {
            params.add(StandInText.toMap(pubBat));
        }
        try {
            IExtDocSysAPIInvoker invoker = (IExtDocSysAPIInvoker) Class.forName(String.valueOf(invokerName))
                    .getDeclaredConstructor().newInstance();
            invoker.invoke(params);
            invoker.afterInvoke(params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create invoker " + invokerName, e);
        }
    }
}
