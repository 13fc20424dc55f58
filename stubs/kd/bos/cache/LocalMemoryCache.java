// Stand-in for the platform's local memory cache: a thread-safe map with an item limit.
package kd.bos.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map where adding a new key at the item limit evicts one arbitrary key; a missing or
 * non-positive limit means no limit.
 */
public class LocalMemoryCache {

    private final Map<String, Object> map = new ConcurrentHashMap<>();
    private final int maxItemSize;

    public LocalMemoryCache(CacheConfigInfo config) {
        this.maxItemSize = config == null || config.getMaxItemSize() <= 0 ? Integer.MAX_VALUE : config.getMaxItemSize();
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void put(String key, Object value) {
        if (!map.containsKey(key) && map.size() >= maxItemSize) {
            Iterator<String> it = map.keySet().iterator();
            if (it.hasNext()) {
                map.remove(it.next());
            }
        }
        map.put(key, value);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }
}
