// Stand-in for the platform's application cache: one map-backed cache per application.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each application's entries stay in this process and never expire, unlike the platform's shared
 * application cache.
 */
public final class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String app) {
        return CACHES.computeIfAbsent(app, a -> new MapCache());
    }

    private static final class MapCache implements IAppCache {
        private final Map<String, Object> map = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }
    }
}
