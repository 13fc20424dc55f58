// Stand-in for the platform's extension factory: no extension is installed in this stand-in, so
// callers use their own default implementation.
package kd.bos.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionFactory<T> {

    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    private ExtensionFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, t -> new ExtensionFactory<T>());
    }

    public boolean existsExtension(String name) {
        return extensions.containsKey(name);
    }

    public T getExtension(String name) {
        return extensions.get(name);
    }

    public List<T> getActivateExtension() {
        return new ArrayList<>(extensions.values());
    }
}
