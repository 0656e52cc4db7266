/*
 * Implements the session contract in two scopes. Values tied to the current user are stored as
 * properties of a CurrentUser object, which sits in the HttpSession under the key given by the
 * request's __usersession_uuid. The "Alone" methods instead read and write plain HttpSession
 * attributes. Each public method delegates to a private helper, and user-scoped writes load the
 * user, change it in place, then set it back under the same uuid. Every user-scoped call needs the
 * uuid on the request and throws AppException without it, and both put paths pass the value
 * through SerializeUtil.validObjectSerializable first.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtilInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BeSessionUtil implements SessionUtilInterface {

	/**
	 * Returns false only when there is no session or nothing is stored under the uuid key; a
	 * request with no uuid throws AppException from the lookup instead of returning false.
	 */
	@Override
	public boolean isUserExist(HttpServletRequest request) throws AppException {
		CurrentUser user = getCurrentUser(request);
		if (user == null) {
			return false;
		}
		return true;
	}

	@Override
	public CurrentUser getUser(HttpServletRequest request) throws AppException {
		return getCurrentUser(request);

	}

	/*共用代码*/
	private CurrentUser getCurrentUser(HttpServletRequest request) throws AppException {
		// The uuid comes from the request parameter first and falls back to a request attribute,
		// with an empty string counted as missing, so a parameter of "" plus an attribute of "u1"
		// uses "u1".
		String userSessionUUID = request.getParameter("__usersession_uuid");
		// getSession(false) never creates a session, so a lookup on a request without one does not
		// start a new session.
		HttpSession session = request.getSession(false);
		if (userSessionUUID == null || "".equals(userSessionUUID)) {
			userSessionUUID = (String) request.getAttribute("__usersession_uuid");
			if (userSessionUUID == null || "".equals(userSessionUUID)) {
				throw new AppException("当前请求中【" + request.getServletPath() + "】没有附带__usersession_uuid参数！");
			}
		}
		// The uuid check runs before this one, so a request without a uuid throws even when no
		// session exists.
		if (session == null) {
			return null;
		}
		// Each uuid is its own attribute key in one HttpSession, so a single session can hold
		// several CurrentUser objects side by side.
		return (CurrentUser) session.getAttribute(userSessionUUID);
	}

	@Override
	public void putObject(HttpServletRequest request,String key,Object obj) throws AppException {
		//默认现在当前用户上操作
		putObjectToUser(request, key,obj);
	}

	/**
	 * Repeats the uuid lookup of getCurrentUser; callers reach it only after getUser returned a
	 * user, which means the session already existed and is not null here.
	 */
	private void putUserBackToSesssion(HttpServletRequest request, CurrentUser user) throws AppException{
		String userSessionUUID = request.getParameter("__usersession_uuid");
		HttpSession session = request.getSession(false);
		if (userSessionUUID == null || "".equals(userSessionUUID)) {
			userSessionUUID = (String) request.getAttribute("__usersession_uuid");
			if (userSessionUUID == null || "".equals(userSessionUUID)) {
				throw new AppException("当前请求中【" + request.getServletPath() + "】没有附带__usersession_uuid参数！");
			}
		}
		// Setting the attribute again after the in-place change fires the Servlet API's
		// attribute-replaced notification, which changing the object alone does not.
		session.setAttribute(userSessionUUID, user);
	}
	
	private void putObjectToUser(HttpServletRequest request,String key,Object obj) throws AppException {
		// Any exception from this validation is raised before the user lookup runs, ahead of a
		// missing-uuid or missing-user error.
		SerializeUtil.validObjectSerializable(obj, null);
		CurrentUser user = getUser(request);
		if (user == null) {
			throw new AppException("session中用户不存在！");
		}
		user.setProperty(key, obj);
		//将修改后的用户写回session
		putUserBackToSesssion(request, user);
	}

	/**
	 * Alone helpers skip CurrentUser and use the key directly as a session attribute;
	 * request.getSession() creates a session when none exists, unlike the user lookup.
	 */
	private void putObjectToSession(HttpServletRequest request,String key,Object obj) throws AppException {
		SerializeUtil.validObjectSerializable(obj, null);
		HttpSession session = request.getSession();
		session.setAttribute(key, obj);
	}
	
	@Override
	public Object getObject(HttpServletRequest request,String key) throws AppException {
		//默认现在当前用户上操作
		return getObjectFromUser(request,key);
	}

	/**
	 * A missing user is an AppException here, not a null result, so a null return can only come
	 * from the user's own getValue.
	 */
	private Object getObjectFromUser(HttpServletRequest request,String key) throws AppException {
		CurrentUser user = getUser(request);
		if (user == null) {
			throw new AppException("session中用户不存在！");
		}
		return user.getValue(key);
	}

	private Object getObjectFromSession(HttpServletRequest request,String key) throws AppException {
		return request.getSession().getAttribute(key);
	}
	
	@Override
	public boolean containsObject(HttpServletRequest request,String key) throws AppException {
		//默认现在当前用户上操作
		return containsObjectInUser(request,key);
	}

	private boolean containsObjectInUser(HttpServletRequest request,String key) throws AppException {
		CurrentUser user = getUser(request);
		if (user == null) {
			throw new AppException("session中用户不存在！");
		}
		return user.containsProperty(key);
	}

	private boolean containsObjectInSession(HttpServletRequest request,String key) throws AppException {
		HttpSession session = request.getSession();
		// A key counts as present only when its attribute value is non-null.
		if (session != null && session.getAttribute(key) != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void removeObject(HttpServletRequest request,String key) throws AppException {
		//默认现在当前用户上操作
		removeObjectFromUser(request,key);
	}

	private void removeObjectFromUser(HttpServletRequest request,String key) throws AppException {
		CurrentUser user = getUser(request);
		if (user == null) {
			throw new AppException("session中用户不存在！");
		}
		// Removal changes the user in place, then writes it back the same way putObjectToUser
		// does.
		user.removeProperty(key);
		
		//将修改后的用户写回session
		putUserBackToSesssion(request, user);
	}

	private void removeObjectFromSession(HttpServletRequest request,String key) throws AppException {
		HttpSession session = request.getSession();
		// Under the Servlet API, removing a key that is not present does nothing.
		session.removeAttribute(key);
	}

	@Override
	public void putObjectAlone(HttpServletRequest request,String key,
			Object obj) throws AppException {
		//独立的自用Session中操作
		putObjectToSession(request, key,obj);
	}

	@Override
	public Object getObjectAlone(HttpServletRequest request,String key)
			throws AppException {
		//独立的自用Session中操作
		return getObjectFromSession(request,key);
	}

	@Override
	public boolean containsObjectAlone(HttpServletRequest request,String key)
			throws AppException {
		//独立的自用Session中操作
		return containsObjectInSession(request,key);
	}

	@Override
	public void removeObjectAlone(HttpServletRequest request,String key)
			throws AppException {
		//独立的自用Session中操作
		removeObjectFromSession(request,key);
	}
}
