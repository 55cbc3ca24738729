/*
 * Static wrapper over one shared business app cache named lbht-contract; entries written through
 * put expire after a timeout in seconds, five minutes by default or a caller-given value.
 */
package lbht.change.util;

import kd.bos.entity.cache.BusinessAppCache;
import kd.bos.entity.cache.IBusinessAppCache;

public class AppCacheUtils {

	// 缓存集合
	private static IBusinessAppCache cache = BusinessAppCache.get("lbht-contract");

	public static final int timeout = 5 * 60;// second,5分钟
	
	/**
	 * Shorter expiry of 180 seconds, offered to callers of the three-argument put such as
	 * BillTypeHelper.
	 */
	public static final int timeout_short = 3 * 60;
	
	public static void put(String key, Object value) {
		AppCacheUtils.cache.put(key, value, timeout);
	}
	
	public static void put(String key, Object value, int timeout) {
		AppCacheUtils.cache.put(key, value, timeout);
	}
	
	public static <T> T get(String key, Class<T> clazz) {
		return cache.get(key, clazz);
	}
	
	public static void remove(String key) {
		AppCacheUtils.cache.remove(key);
	}
	
	public static void clear() {
		AppCacheUtils.cache.clear();
	}
}
