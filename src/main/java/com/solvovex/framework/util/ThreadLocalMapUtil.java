package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.util.HashMap;
import java.util.Map;

/**
 * Each thread has its own map, and values are visible only to the thread that stored them. A
 * pooled thread keeps its map until removeAll is called.
 */
public class ThreadLocalMapUtil {
	static ThreadLocal<Map<String, Object>> mapLocal =new ThreadLocal<Map<String, Object>>();
	/**
	 * 获取当前的Map对象<br>
	 * @return Map
	 */
	private static Map<String, Object> getMap() {
		// A missing map is replaced by a new empty one that is not registered here. Reads on a
		// thread with no map therefore see nothing and leave no state behind.
		Map<String, Object> map = mapLocal.get();
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		return map;
	}

	/**
	 * 设置新的Map值<br>
	 * @param map Map类型，要入参的Map值
	 */
	private static void putMap(Map<String, Object> map) {
		mapLocal.set(map);
	}

	/**
	 * 清空当前的Map<br>
	 */
	private static void removeMap() {
		mapLocal.remove();
	}

	/**
	 * 放置字符串到Map中<br>
	 * @param key String类型，要设置的key<br>
	 * @param val String类型，要设置的val<br>
	 * @throws AppException 异常<br>
	 */
	public static void put(String key, String val) throws AppException {
		// Every method rejects a null or empty key.
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		map.put(key, val);
		// The map must be registered because getMap may have returned a fresh one.
		putMap(map);
	}

	/**
	 * 放置dataObject到Map中<br>
	 * @param key String类型，要设置的key<br>
	 * @param val DataObject类型，要设置的val<br>
	 * @throws AppException 异常<br>
	 */
	public static void put(String key, DataObject val) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		map.put(key, val);
		putMap(map);
	}

	/**
	 * 放置dataStore到Map中<br>
	 * @param key String类型，要设置的key<br>
	 * @param val DataStore类型，要设置的val<br>
	 * @throws AppException 异常<br>
	 */
	public static void put(String key, DataStore val) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		map.put(key, val);
		putMap(map);
	}

	/**
	 * 获取map中指定key的值<br>
	 * @param key String类型，要获取的key<br>
	 * @return Map中指定key的String类型值<br>
	 * @throws AppException 异常<br>
	 */
	public static String getString(String key) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		if (!map.containsKey(key))
			return null;
		// A key stored with null and a key never stored both give null. A value of another type
		// throws instead of being converted.
		Object val = map.get(key);
		if (val == null)
			return null;
		if (val instanceof String)
			return (String) val;
		else
			throw new AppException("Map中key为【" + key + "】的值不是一个String类型，请检查!");
	}

	/**
	 * 获取map中指定key的值<br>
	 * @param key String类型，要获取的key<br>
	 * @return Map中指定key的DataObject类型值<br>
	 * @throws AppException 异常<br>
	 */
	public static DataObject getDataObject(String key) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		if (!map.containsKey(key))
			return null;
		Object val = map.get(key);
		if (val == null)
			return null;
		if (val instanceof DataObject)
			return (DataObject) val;
		else
			throw new AppException("Map中key为【" + key + "】的值不是一个DataObject类型，请检查!");
	}

	/**
	 * 获取map中指定key的值<br>
	 * @param key String类型，要获取的key<br>
	 * @return Map中指定key的DataStore类型值<br>
	 * @throws AppException 异常<br>
	 */
	public static DataStore getDataStore(String key) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		if (!map.containsKey(key))
			return null;
		Object val = map.get(key);
		if (val == null)
			return null;
		if (val instanceof DataStore)
			return (DataStore) val;
		else
			throw new AppException("Map中key为【" + key + "】的值不是一个DataStore类型，请检查!");
	}

	/**
	 * 删除map中key指定的值<br>
	 * @param key String类型，要删除的key<br>
	 * @throws AppException 异常<br>
	 */
	public static void remove(String key) throws AppException {
		if (key == null || "".equals(key))
			throw new AppException("入参【key】为空，请检查!");
		Map<String, Object> map = getMap();
		// On a thread with no map, this registers an empty one.
		map.remove(key);
		putMap(map);
	}

	/**
	 * 删除map及其所有值<br>
	 * @throws AppException 异常<br>
	 */
	public static void removeAll() throws AppException {
		// This drops the thread's map entirely, rather than only its entries.
		removeMap();
	}
}
