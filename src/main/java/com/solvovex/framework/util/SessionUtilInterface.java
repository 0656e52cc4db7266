/*
 * Declares the session operations that SessionUtil delegates to after choosing the Fe, LesbFe or
 * Be implementation from the deploy configuration on each call. Objects are stored, read, tested
 * and removed by key.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import javax.servlet.http.HttpServletRequest;

public interface SessionUtilInterface {
	public boolean isUserExist(HttpServletRequest request) throws AppException;
	public CurrentUser getUser(HttpServletRequest request) throws AppException;
	public void putObject(HttpServletRequest request,String key,Object obj) throws AppException;
	public Object getObject(HttpServletRequest request, String key) throws AppException;
	public boolean containsObject(HttpServletRequest request, String key) throws AppException;
	public void removeObject(HttpServletRequest request, String key) throws AppException;

	/**
	 * Same four operations as above for objects that SessionUtil's docs describe as belonging only
	 * to the current user.
	 */
	public void putObjectAlone(HttpServletRequest request,String key,Object obj) throws AppException;
	public Object getObjectAlone(HttpServletRequest request, String key) throws AppException;
	public boolean containsObjectAlone(HttpServletRequest request, String key) throws AppException;
	public void removeObjectAlone(HttpServletRequest request, String key) throws AppException;
}
