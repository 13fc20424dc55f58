// Stand-in for the platform's service factory: registered service instances by interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.PermissionService;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        // Permission checks through this factory always pass, whereas the platform's permission
        // service checks the user's real grants.
        register(PermissionService.class, new PermissionService.Granting());
    }

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalStateException("no service registered for " + type.getName());
        }
        return type.cast(service);
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
