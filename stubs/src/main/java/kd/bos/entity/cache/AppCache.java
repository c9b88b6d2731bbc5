package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Host platform stand-in: the application cache, held in memory, one map per region. Putting null
 * removes the key.
 */
public class AppCache {

    /**
     * Held in this JVM's memory only, unlike the platform's application cache, which is shared
     * between servers.
     */
    private static final Map<String, Map<String, Object>> REGIONS = new HashMap<>();

    public static IAppCache get(String region) {
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                synchronized (REGIONS) {
                    Map<String, Object> values = REGIONS.computeIfAbsent(region, r -> new HashMap<>());
                    if (value == null) {
                        values.remove(key);
                    } else {
                        values.put(key, value);
                    }
                }
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                synchronized (REGIONS) {
                    return type.cast(REGIONS.getOrDefault(region, new HashMap<>()).get(key));
                }
            }
        };
    }
}
