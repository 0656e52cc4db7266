package com.solvovex.framework.cache;

import com.solvovex.framework.exception.AppException;

import java.util.Map;

/**
 * 使用 Cache 能有效提升java程序的运行速度，
 * 但不恰当的缓存和存取，会导致内存占用量猛增和数据的不一致，从而使系统性能下降。
 * 特编写此类实现，利用CacheUtil方法获取缓存Map，提取封装对缓存Map的使用。
 * 当beanKey相同的，使用同一组缓存。
 * 这里的缓存数据key，不一定是唯一的，因为有一些业务参数作为key，可能不是唯一的。
 */
public class BeanCache<T> {

	/**
	 * The map is shared by every BeanCache built with the same beanKey, so changes through one
	 * instance are visible in all of them.
	 */
	protected Map<String, T> cache;// 缓存数据,使用ConcurrentHashMap保证多线程访问安全

	/**
	 * 构造函数
	 * 
	 * @param beanKey
	 *            bean的key值
	 * @throws AppException
	 */
	public BeanCache(String beanKey) throws AppException {
		synchronized (this) {
			if (null == beanKey || "".equals(beanKey)) {
				throw new AppException("初始化BeanCache出错，传入的BeanKey为空。");
			}
			cache = (Map<String, T>) CacheUtil.getCacheMap(beanKey);
			if (cache == null) {
				throw new AppException("初始化BeanCache【" + beanKey
						+ "】出错，通过CacheUtil生成缓存Map时返回空值。");
			}
		}
	}

	/**
	 * 根据业务参数，查询缓存。查询缓存时,业务参数是一个或多个,则对传入的业务参数进行拼接,形式如:'objectId' 或
	 * 'objectId'+'objectId2'
	 * 
	 * @param objectId
	 *            业务参数ID
	 * @return 缓存对象
	 * @throws AppException
	 */
	public T get(String objectId) throws AppException {
		if (null == objectId) {
			throw new AppException("读取缓存时出错，传入的id参数为null。");
		}
		// A missing id returns null. A null id raises AppException before the map is reached.
		return cache.get(objectId);
	}

	/**
	 * 根据业务参数，写入缓存。写入的时候， 业务参数是一个或多个,则对传入的业务参数进行拼接,形式如: 'objectId' 或
	 * 'objectId'+'objectId2'
	 * 
	 * @param objectId
	 *            业务参数ID
	 * @param objectValue
	 *            需缓存对象
	 */
	public void add(String objectId, T objectValue) {
		// A duplicate id replaces the earlier value. Unlike get and remove, a null id is not
		// checked here. A ConcurrentHashMap created by CacheUtil throws NullPointerException for a
		// null id or value.
		cache.put(objectId, objectValue);// 缓存之
	}

	/**
	 * 根据业务参数，移除缓存
	 * 
	 * @param objectId
	 *            业务参数ID
	 * @throws AppException
	 */
	public void remove(String objectId) throws AppException {
		if (null != objectId)
			cache.remove(objectId);// 移除之
		else
			throw new AppException("移除缓存时出错，传入的id参数为null。");
	}

	/**
	 * 清空所有已缓存数据
	 */
	public void clear() {
		cache.clear();
	}

	/**
	 * 返回缓存里数据个数
	 * 
	 * @return 缓存数据个数
	 */
	public int size() {
		return cache.size();
	}
}
