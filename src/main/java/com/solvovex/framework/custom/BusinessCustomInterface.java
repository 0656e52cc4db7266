/*
 * Hooks a project can implement to customise error views, app version checks and post-filter
 * processing. They are reached only through BusinessCustomHandler, and only after an
 * implementation has been set there.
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
 * @business逻辑定制接口
 * @Package com.solvovex.framework.custom
 */
public interface BusinessCustomInterface {
	
	/**
	 * BusinessCustomHandler returns this value as is; it also returns null when no implementation
	 * is set.
	 */
	public ModelAndView handleApplicationException(DataObject para) throws Exception;

	public boolean checkAppVersion() throws AppException, BusinessException;

	public String getAppVersion() throws AppException, BusinessException;

	/**
	 * @param request
	 * @param response
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void getCustomSafterFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;
}
