// Stand-in for the SDK's service factory: one cached instance per class (any class, the project's own included), made by reflection.
package kd.sdk.sihc.soecadm.business.servicehelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(64);

    private ServiceFactory() {
    }

    /**
     * The cached instance of the class, created on first use through its no-argument constructor
     * (which may be non-public).
     */
    public static <T> T getService(Class<T> clazz) {
        synchronized (SERVICES) {
            Object service = SERVICES.get(clazz);
            if (service != null) {
                return clazz.cast(service);
            }
        }
        // Created outside the lock: static blocks and constructors often ask for other services.
        Object created;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            created = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + clazz.getName(), e);
        }
        synchronized (SERVICES) {
            Object existing = SERVICES.putIfAbsent(clazz, created);
            return clazz.cast(existing != null ? existing : created);
        }
    }
}
