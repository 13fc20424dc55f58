// Stand-in for the platform's extension-plugin proxy: no extension plugin is installed in this
// stand-in, so a call goes to the default implementation (null when the caller gave none).
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {

    private final T defaultImpl;

    protected PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String point) {
        return new PluginProxy<>(null);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String point) {
        return new PluginProxy<>(defaultImpl);
    }

    /** One result per extension plugin; with none installed, the single result of the default. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(defaultImpl));
        return results;
    }
}
