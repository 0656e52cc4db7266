package com.solvovex.framework.util;

import com.solvovex.framework.deployConfig.BE.BeSessionUtil;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.FeSessionUtil;
import com.solvovex.framework.deployConfig.LESBFE.LesbFeSessionUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务端Session操作类<br>
 * 该类的目的是提供一个跨平台的Session操作，客户端站点、Lesb内Fe站点和Be站点都可以从Session存取信息<br>
 * 例如：
 * // 获取当前登录用户信息
 * CurrentUser cuser = SessionUtil.getUser(request);
 * @see SessionUtil#getUser(HttpServletRequest)
 */
public class SessionUtil
{
	
	/**
	 * The configuration is checked first. An FE deployment takes precedence over LESB FE, and any
	 * other setting falls back to BE. A new instance is made on every call, so this class keeps no
	 * session state of its own.
	 */
	private static SessionUtilInterface getSessionUtil() throws AppException
	{
		DeployPluginNames.checkConfigCorrect();
		if (DeployPluginNames.isDeployAsFe() == true) {
			return new FeSessionUtil();
		}else if (DeployPluginNames.isDeployAsLesbFe() == true){
			return new LesbFeSessionUtil();
		}else{
			return new BeSessionUtil();
		}
	}
	/**
	 * 判断当前会话中currentUser是否存在<br>
	 * @param request 当前请求
	 * @return 如果当前会话中CurrentUser对象不存在，则返回false；如果存在，则返回true
	 * @throws AppException 异常<br>
	 */
	public static boolean isUserExist(HttpServletRequest request) throws AppException
	{
		return getSessionUtil().isUserExist(request);
	}
	
	/**
	 * 获取当前会话对象CurrentUser<br>
	 * @param request 当前请求
	 * @return 当前用户，CurrentUser的实例<br>
	 * @throws AppException 异常<br>
	 * @see CurrentUser
	 */
	public static CurrentUser getUser(HttpServletRequest request) throws AppException
	{
		return getSessionUtil().getUser(request);
	}

	/**
	 * 将指定的对象放入到当前会话中<br>
	 * 这个方法的目的是在会话中存储一个和登录用户无关的对象<br>
	 * 如果要将属于某一登录用户的对象存入会话，请使用putObjectAlone方法<br>
	 * @param request 当前请求
	 * @param key 对象键值
	 * @param obj Object对象<br>
	 * @throws AppException 异常<br>
	 * @see SessionUtil#putObjectAlone(HttpServletRequest, String, Object)
	 */
	public static void putObject(HttpServletRequest request,String key,Object obj) throws AppException
	{
		// This stores an object not tied to the logged-in user. Objects that belong to the user go
		// through putObjectAlone.
		getSessionUtil().putObject(request, key, obj);
	}
	/**
	 * 从会话中获取指定对象<br>
	 * @param request 当前请求
	 * @param key 对象键值<br>
	 * @return 会话中存有指定key值的对象
	 * @throws AppException 异常<br>
	 * @see SessionUtil#putObject(HttpServletRequest, String, Object)
	 */
	public static Object getObject(HttpServletRequest request, String key) throws AppException
	{
		return getSessionUtil().getObject(request, key);
	}
	
	/**
	 * 从会话中删除指定对象
	 * @param request 当前请求
	 * @param key 对象键值
	 * @throws AppException 
	 */
	public static void removeObject(HttpServletRequest request,String key) throws AppException{
		getSessionUtil().removeObject(request, key);
	}
	
	/**
	 * 从会话中判断是否有指定对象
	 * @param request 当前请求
	 * @param key 对象键值
	 * @throws AppException 
	 */
	public static Boolean containsObject(HttpServletRequest request,String key) throws AppException{
		// The boolean from the implementation is boxed into a Boolean.
		return getSessionUtil().containsObject(request, key);
	}

	
	/**
	 * 放置一个只属于当前用户的对象<br>
	 * @param request 当前请求
	 * @param key 对象键值
	 * @param obj Object对象<br>
	 * @throws AppException 异常<br>
	 * @see SessionUtil#getObjectAlone(HttpServletRequest, String)
	 */
	public static void putObjectAlone(HttpServletRequest request,String key,Object obj) throws AppException
	{
		// Objects stored this way are read, checked and removed only through the matching "Alone"
		// methods.
		getSessionUtil().putObjectAlone(request, key, obj);
	}
	/**
	 * 获取只属于当前用户的对象
	 * @param request 当前请求
	 * @param key 对象键值<br>
	 * @return 会话中存有指定key值的对象
	 * @throws AppException 异常<br>
	 * @see SessionUtil#putObjectAlone(HttpServletRequest, String, Object)
	 */
	public static Object getObjectAlone(HttpServletRequest request, String key) throws AppException
	{
		return getSessionUtil().getObjectAlone(request, key);
	}

	/**
	 * 删除只属于当前用户的对象
	 * @param request 当前请求
	 * @param key 对象键值
	 * @throws AppException 
	 */
	public static void removeObjectAlone(HttpServletRequest request,String key) throws AppException{
		getSessionUtil().removeObjectAlone(request, key);
	}
	
	/**
	 * 判断是否包含只属于当前用户的对象
	 * @param request 当前请求
	 * @param key 对象键值
	 * @throws AppException 
	 */
	public static Boolean containsObjectAlone(HttpServletRequest request,String key) throws AppException{
		return getSessionUtil().containsObjectAlone(request, key);
	}
}
