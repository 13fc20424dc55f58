// Stand-in for the sibling module's service factory: one cached instance per class, made by reflection.
package kd.sihc.soebs.business.servicehelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(64);

    /**
     * Returns the cached instance of the class, creating it on first use through its no-argument
     * constructor. For an interface or abstract class, the implementation named {@code <Name>Impl}
     * in the same package, its {@code impl} sub-package or the parallel {@code impl} package
     * ({@code a.b.x.IFoo} to {@code a.b.impl.x.FooImpl}) is used.
     */
    public static <T> T getService(Class<T> clazz) {
        synchronized (SERVICES) {
            Object service = SERVICES.get(clazz);
            if (service != null) {
                return clazz.cast(service);
            }
        }
        // Created outside the lock: constructors and static blocks may ask for other services.
        Object created = create(clazz);
        synchronized (SERVICES) {
            Object existing = SERVICES.putIfAbsent(clazz, created);
            return clazz.cast(existing != null ? existing : created);
        }
    }

    private static Object create(Class<?> clazz) {
        Class<?> target = clazz;
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            target = findImplementation(clazz);
        }
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + clazz.getName(), e);
        }
    }

    private static Class<?> findImplementation(Class<?> clazz) {
        String pkg = clazz.getPackage().getName();
        String name = clazz.getSimpleName();
        String bare = name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))
                ? name.substring(1) : name;
        int dot = pkg.lastIndexOf('.');
        String sibling = dot < 0 ? pkg : pkg.substring(0, dot) + ".impl" + pkg.substring(dot);
        String[] candidates = {pkg + "." + name + "Impl", pkg + ".impl." + name + "Impl",
            pkg + "." + bare + "Impl", pkg + ".impl." + bare + "Impl", sibling + "." + bare + "Impl"};
        for (String candidate : candidates) {
            try {
                Class<?> impl = Class.forName(candidate);
                if (clazz.isAssignableFrom(impl)) {
                    return impl;
                }
            } catch (ClassNotFoundException ignored) {
                // try the next name
            }
        }
        throw new IllegalStateException("No implementation found for " + clazz.getName());
    }
}
