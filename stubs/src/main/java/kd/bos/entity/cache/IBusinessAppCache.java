// Stand-in for the platform interface kd.bos.entity.cache.IBusinessAppCache.
package kd.bos.entity.cache;

public interface IBusinessAppCache {
	void put(String key, Object value, int timeoutSeconds);

	<T> T get(String key, Class<T> clazz);

	void remove(String key);

	void clear();
}
