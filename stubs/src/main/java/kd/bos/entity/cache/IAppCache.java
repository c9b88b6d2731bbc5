package kd.bos.entity.cache;

/**
 * Host platform stand-in: one region of the application cache.
 */
public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
