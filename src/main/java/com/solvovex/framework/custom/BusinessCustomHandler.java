/*
 * Static entry point to one optional BusinessCustomInterface implementation held in a static
 * field. Each static method delegates when an implementation is set and otherwise falls back to a
 * fixed default: the filter hook does nothing, handleApplicationException and getAppVersion return
 * null, and checkAppVersion returns false. The instance getter and setter read and write that same
 * static field, so setting it through any instance changes the behaviour for every caller.
 */
package com.solvovex.framework.custom;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * @business逻辑定制 调用 BusinessCustomHandler.funcName(参数);
 * @Package com.solvovex.framework.custom
 */
public class BusinessCustomHandler {
	
	/* 业务逻辑定制 */
	public static BusinessCustomInterface businessCustomInterface = null;

	/**
	 * 获取Filter后调用的定制
	 * 
	 * @param request
	 * @param response
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public static void getCustomSafterFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The chain is only handed to the implementation; this method never calls chain.doFilter
		// itself.
		if (businessCustomInterface != null)
			businessCustomInterface.getCustomSafterFilter(request, response, chain);
	}

	/**
	 * 自定义错误提示跳转
	 * 
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public static ModelAndView handleApplicationException(DataObject para) throws Exception {
		// A null result means no custom error view is supplied.
		if (businessCustomInterface == null)
			return null;
		return businessCustomInterface.handleApplicationException(para);
	}

	/**
	 * app相关 检查APP版本
	 * 
	 * @return
	 * @throws Exception
	 */
	public static boolean checkAppVersion() throws Exception {
		// With no implementation configured, the version check reports false.
		if (businessCustomInterface == null)
			return false;
		return businessCustomInterface.checkAppVersion();
	}

	/**
	 * app相关 查询app版本信息
	 * 
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String getAppVersion() throws AppException, BusinessException {
		if (businessCustomInterface == null)
			return null;
		return businessCustomInterface.getAppVersion();
	}

	/************************************************* get,set **********************************************************/

	public BusinessCustomInterface getBusinessCustomInterface() {
		return businessCustomInterface;
	}

	/**
	 * Writes the shared static field, replacing any earlier implementation for all callers.
	 */
	public void setBusinessCustomInterface(BusinessCustomInterface businessCustomInterface) {
		BusinessCustomHandler.businessCustomInterface = businessCustomInterface;
	}
}
