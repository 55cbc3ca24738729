// Stand-in for the platform class kd.bos.entity.cache.BusinessAppCache: one in-memory cache per application,
// an entry gone once its timeout has passed.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class BusinessAppCache implements IBusinessAppCache {
	private static final Map<String, BusinessAppCache> CACHES = new HashMap<>();
	private final Map<String, Object[]> entries = new HashMap<>();

	public static synchronized IBusinessAppCache get(String appId) {
		return CACHES.computeIfAbsent(appId, k -> new BusinessAppCache());
	}

	public synchronized void put(String key, Object value, int timeoutSeconds) {
		entries.put(key, new Object[] { value, System.currentTimeMillis() + timeoutSeconds * 1000L });
	}

	public synchronized <T> T get(String key, Class<T> clazz) {
		Object[] entry = entries.get(key);
		if (entry != null && (Long) entry[1] <= System.currentTimeMillis()) {
			entries.remove(key);
			entry = null;
		}
		return entry == null ? null : clazz.cast(entry[0]);
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void clear() {
		entries.clear();
	}
}
