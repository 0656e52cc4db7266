/*
 * Stops mobile requests in single-user mode whose login token has been withdrawn on the server.
 * doFilter passes a request straight on when it is not mobile, the mode is off, __wing_logon_state
 * is "0", there is no __usersession_uuid, or the last path segment is the logon or relogon page.
 * For every other request, getTokenFromCookie must find a "token" cookie and WingTokenUtil must
 * report that token as present in the database. Otherwise the response is a script that redirects
 * to the user-invalid page, and the chain stops.
 */
package com.solvovex.muif.filter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DeviceUtil;
import com.solvovex.muif.common.WingNames;
import com.solvovex.muif.token.WingTokenUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此过滤器用来进行单用户模式下，用户退出功能的控制
 * cookie中的token在数据库中不存在时，转向用户失效页面
 */
public class WingSingleModeFilter implements Filter {
	private static Log log = LogFactory.getLog(WingSingleModeFilter.class);

	protected FilterConfig config;

	public WingSingleModeFilter() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		config = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;

		/*
		 * 所有的非手机端请求直接向下执行
		 */
		if (!DeviceUtil.isMobile(req)) {
			chain.doFilter(request, response);
			return;
		}
		
		/*
		 * #非单用户模式直接向下执行
		 */
		if(!WingNames.SINGLE_USER_MODE) {
			chain.doFilter(request, response);
			return;
		}
		
		
		// #说明正在重新登录，跳过这个filter
		String logonState = "1";
		// The "1" default is replaced by the parameter, which is null when absent. Only a value
		// equal to "0", ignoring case, skips the checks.
		logonState = request.getParameter("__wing_logon_state");
		if (logonState != null && logonState.equalsIgnoreCase("0")) {
			chain.doFilter(request, response);
			return;
		}

		// #cookie中存放的token
		String tokenInCookie = null;
		
		// #cookie中存放的token是否在数据库中
		boolean isTokenInDB = false;
		
		// #用户失效页面
		String userInvalidPageUrl = GlobalNames.WEB_APP + "/" + WingNames.USER_INVALID_PAGE+"?v=" + System.currentTimeMillis();
		
		// #如果是未登录，__usersession_uuid为null
		String userSessionUUID = req.getParameter("__usersession_uuid");
		if (userSessionUUID == null || "".equals(userSessionUUID)) {
			chain.doFilter(request, response);
			return;
		}

		// #如果是登录页面，则直接放行
		String url = req.getRequestURI();
		// The last path segment is compared: "/app/x/logon.jsp" yields "logon.jsp", and a URI
		// without a slash is compared whole.
		int index = url.lastIndexOf("/");
		url = url.substring(index + 1);
		String logonPage = WingNames.LOGONPAGE;
		String reLogonPage = WingNames.RELOGONPAGE;
		if (reLogonPage.equals(url) || logonPage.equals(url)) {
			chain.doFilter(request, response);
			return;
		}

		try {
			// #cookie中存放的token
			tokenInCookie = getTokenFromCookie(req);
			// A missing token cookie is treated like a withdrawn token, and the client is sent to
			// the user-invalid page.
			if(tokenInCookie == null) {
				if(log.isDebugEnabled()) {
					log.debug("cookie中不存在token，转向[" + userInvalidPageUrl + "]页面");
				}

				ActionUtil.writeMessageToResponse(res,
						"<script id=\"script_exception\" fwdInfo=\"WingSingleModeFilter\" defer=\"defer\">location.href=\"" + userInvalidPageUrl + "\";</script>");
				return;
			}
			
			// #cookie中存放的token在服务器端不存在时，说明被服务器要求退出了
			isTokenInDB = WingTokenUtil.isTokenInDB(tokenInCookie);
			if(!isTokenInDB) {
				if(log.isDebugEnabled()) {
					log.debug("数据库中不存在token[" + tokenInCookie + "]，转向[" + userInvalidPageUrl + "]页面");
				}
				
				ActionUtil.writeMessageToResponse(res,
						"<script id=\"script_exception\" fwdInfo=\"WingSingleModeFilter\" defer=\"defer\">location.href=\"" + userInvalidPageUrl + "\";</script>");
				return;
			}
			
		} catch (Exception e) {
			//#如果前面没有return,说明出现异常，不能向下执行，否则还是会走后面的权限验证
			log.error("TokenInCookie[" + tokenInCookie + "];IsInDB[" + isTokenInDB + "];"
					+ "请求URL[" + req.getServletPath() + "];" + "跳转URL[" + userInvalidPageUrl + "]", e);
			// Only the status is set; this filter writes no body and no redirect script on this
			// path.
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		chain.doFilter(request, response);
	}
	
	/**
	 * 从cookie集合中取出当前token
	 * @param request
	 * @return
	 */
	private String getTokenFromCookie(HttpServletRequest request) {
		// getCookies can return null when the request carries no cookies, and that case is
		// reported as no token.
		Cookie[] cookies = request.getCookies();
		if(cookies == null) {
			return null;
		}
		
		Cookie cookie = null;
		for (int j = 0; j < cookies.length; j++) {
			cookie = cookies[j];
			// Names are compared case-sensitively, and the first cookie named "token" wins if
			// several are present.
			if(cookie.getName().equals("token")) {
				return cookie.getValue();
			}
		}
		
		return null;
	}

	public void destroy() {
		config = null;
	}

}
