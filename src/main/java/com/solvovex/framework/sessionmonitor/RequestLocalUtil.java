/*
 * Holds the current HttpServletRequest per thread, so code without a request parameter can fetch
 * it; getRequest returns null on any thread where setRequest was not called.
 */
package com.solvovex.framework.sessionmonitor;

import javax.servlet.http.HttpServletRequest;

public class RequestLocalUtil {
	private static final ThreadLocal<HttpServletRequest> threadLocal = new ThreadLocal<HttpServletRequest>();
	public final static HttpServletRequest getRequest() {
		return threadLocal.get();
		}
	public final static void setRequest(HttpServletRequest request) {
		threadLocal.set(request);
		}
}
