/*
 * Keeps mobile clients' cookie-held version numbers in step with the server. doFilter reads the
 * appversion and frameversion cookies, takes the app version from BusinessCustomHandler and the
 * frame version from a fixed literal, and compares them ignoring case. If the server app version
 * is empty, an alert script is written and the request stops. If either cookie is missing or
 * differs, both cookies are rewritten and a script redirects the client with clearcache=1, to the
 * logon page or, while __wing_logon_state is "0", to the imitate-logon page. Only matching
 * versions let the request continue.
 */
package com.solvovex.muif.filter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DeviceUtil;
import com.solvovex.muif.common.WingNames;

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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 后台app版本号和框架版本号与cookie中的不一致时，更新cookie中的版本号，并重新转向登陆页面，同时清除缓存。
 */
public class WingVersionFilter implements Filter {
	private static Log log = LogFactory.getLog(WingVersionFilter.class);
	protected FilterConfig config;

	public WingVersionFilter() {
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

		// #正在重新登陆时，版本不一致转向模拟登陆页面
		String logonState = "1";
		// The "1" default is overwritten by the parameter. A null value or anything other than
		// "0", ignoring case, keeps the normal logon page as the redirect target.
		logonState = request.getParameter("__wing_logon_state");
		String checkErrofwdUrl = WingNames.LOGONPAGE;
		if (logonState != null && logonState.equalsIgnoreCase("0")) {
			checkErrofwdUrl = WingNames.IMITATE_LOGONPAGE;
		}
		
		// #cookie中存放的app版本号
		String appVersionInCookie = null;
		// #cookie中存放的框架版本
		String frameVersionInCookie = null;
		// #服务器上app版本号
		String appVersionInServer = null;
		// #服务器上后台框架版本
		String frameVesionInServer = null;
		try {
			// #获取cookie中存放的版本号
			appVersionInCookie = getValueFromCookie(req, "appversion");
			frameVersionInCookie = getValueFromCookie(req, "frameversion");

			// #获取后台现有app版本号和框架版本号
			appVersionInServer = BusinessCustomHandler.getAppVersion();
			frameVesionInServer = "1.0.80";
			
			// With no server app version there is nothing to compare against, so the client gets
			// an alert and the chain is not continued.
			if(appVersionInServer == null || "".equalsIgnoreCase(appVersionInServer)) {
				if(log.isDebugEnabled()) {
					log.debug("ReqUrl:[" + req.getRequestURI() + ";" + req.getServletPath() + "]");
					log.debug("Server:[AppVersion:" + appVersionInServer + "],[FrameVersion:" + frameVesionInServer + "]");
					log.debug("Cookie:[AppVersion:" + appVersionInCookie + "],[FrameVersion:" + frameVersionInCookie + "]");
				}
				
				ActionUtil.writeMessageToResponse(res,
						"<script id=\"script_exception\" defer=\"defer\">alert(\"应用未实现【BusinessCustomHandler.getAppVersion()】接口，请检查！\");</script>");
				return;
			}
			
			// #版本号不一致时，将cookie中的版本号更新为最新
			if (StringUtils.isEmpty(appVersionInCookie) || StringUtils.isEmpty(frameVersionInCookie)|| 
					(!appVersionInCookie.equalsIgnoreCase(appVersionInServer) || !frameVersionInCookie.equalsIgnoreCase(frameVesionInServer))) {
				Cookie cookie = null;
				cookie = new Cookie("appversion", appVersionInServer);
				// 60*60*24*7 = 604800 seconds, which is one week.
				cookie.setMaxAge(60 * 60 * 24 * 7);// #时间单位秒
				res.addCookie(cookie);
				
				// Both cookies are written even when only one differed, so they always end up
				// holding the current pair together.
				cookie = new Cookie("frameversion", frameVesionInServer);
				cookie.setMaxAge(60 * 60 * 24 * 7);// #时间单位秒
				res.addCookie(cookie);
				
				// #版本号比较不一致，重定向登陆页面
				String fwdUrl = GlobalNames.WEB_APP + "/" + checkErrofwdUrl + "?clearcache=1&_=" + System.currentTimeMillis();
				
				if(log.isDebugEnabled()) {
					log.debug("ReqUrl:[" + req.getRequestURI() + ";" + req.getServletPath() + "]");
					log.debug("Server:[AppVersion:" + appVersionInServer + "],[FrameVersion:" + frameVesionInServer + "]");
					log.debug("Cookie:[AppVersion:" + appVersionInCookie + "],[FrameVersion:" + frameVersionInCookie + "]");
					log.debug("fwdUrl:[" + fwdUrl + "]");
				}
				
				ActionUtil.writeMessageToResponse(res,
						"<script id=\"script_exception\" fwdInfo=\"WingVersionFilter\" defer=\"defer\">location.href=\"" + fwdUrl + "\";</script>");
				return;
			}
			
		} catch (Exception e) {
			// #如果前面没有return,说明出现异常，不能向下执行
			StringBuilder sb = new StringBuilder();
			sb.append("WingVersionChkErr:\r\n");
			sb.append("ReqUrl:[" + req.getRequestURI() + ";" + req.getServletPath() + "]");
			sb.append("Server:[AppVersion:" + appVersionInServer + "],[FrameVersion:" + frameVesionInServer + "]\r\n");
			sb.append("Cookie:[AppVersion:" + appVersionInCookie + "],[FrameVersion:" + frameVersionInCookie + "]\r\n");
			log.error(sb.toString(), e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		// #版本号比较一致，就向下运行
		chain.doFilter(request, response);
	}

	// #从cookie中取出指定key的值
	private String getValueFromCookie(HttpServletRequest request, String key) {
		String result = null;
		// Returns the value of the first cookie whose name equals key exactly. It returns null
		// when no cookies were sent or none matches, and the no-cookies case is also logged at
		// info level.
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			log.info("WingVersionFilter->获取cookies数组为null。");
			return null;
		}
		Cookie cookie = null;
		for (int j = 0; j < cookies.length; j++) {
			cookie = cookies[j];
			if (cookie.getName().equals(key)){
				result = cookie.getValue();
				return result;
			}

		}
		return result;
	}

	public void destroy() {
		config = null;
	}

}
