/*
 * Lazily created singleton holding a concurrent map from cache key to a named concurrent sub-map.
 * getCacheMap returns the same sub-map for the same key and creates it on first request; a null or
 * empty key yields null.
 */
package com.solvovex.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据缓存工具。使用 Cache 能有效提升java程序的运行速度，
 * 但不恰当的缓存和存取，会导致内存占用量猛增和数据的不一致，从而使系统性能下降。
 * 特编写此类实现，利用CacheUtil方法获取缓存Map，提取封装对缓存Map的使用。
 * 当beanKey相同的，使用同一组缓存。
 */
public class CacheUtil {
	private static CacheUtil self = null;

	// 缓存 全局的静态Map数组。
	private Map<String, Map<String, Object>> globalCacheMap = null;

	private CacheUtil() {
		if (null == globalCacheMap) {
			globalCacheMap = new ConcurrentHashMap<String, Map<String, Object>>();
		}
	}

	/**
	 * 获得默认的缓存管理器
	 * 
	 * @return 默认的缓存管理器
	 */
	public static synchronized CacheUtil getDefaultCache() {
		if (null == self) {
			self = new CacheUtil();
		}
		return self;
	}

	/**
	 * 获得相应缓存key的Map。
	 * @param cacheMapKey 缓存MapKey
	 * @return 若cacheMapKey为null或空值，则返回null。 否则都返回Map，若没有相应的，则 new ， 放入 self 默认的缓存管理器中。
	 */
	public static synchronized Map<String, Object> getCacheMap(String cacheMapKey) {
		if (null == cacheMapKey || "".equals(cacheMapKey)) {
			return null;
		}

		Map<String, Object> cache = getDefaultCache().get(cacheMapKey);

		// The lookup and insert run inside the static synchronized method, so concurrent
		// getCacheMap calls for one key cannot create two maps.
		if (null == cache) {
			// 没有配置相应缓存Map，则新增一个
			cache = new ConcurrentHashMap<String, Object>();
			getDefaultCache().put(cacheMapKey, cache);
		}

		return cache;
	}

	/**
	 * Both instance methods go through getDefaultCache, so they reach the singleton's map whatever
	 * the receiver.
	 */
	public Map<String, Object> get(String key) {
		return getDefaultCache().globalCacheMap.get(key);
	}

	public void put(String key, Map<String, Object> value) {
		getDefaultCache().globalCacheMap.put(key, value);
	}

}
