/*
 * Forwards debug-mode requests to JSP pages under the default biz, passing para through unchanged.
 * showLocation picks its page by whether a callstack parameter is present, and showWingLocation
 * always uses one muif page.
 */
package com.solvovex.framework.debugModeLocation;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class debugModeLocationController extends BizDispatchControler{

	public ModelAndView showLocation(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception {

		String callStack =para.getString("callstack", "");
		// An absent or empty callstack shows the location and JSP path page; any other value shows
		// the call-stack trace page.
		if(callStack == null || "".equals(callStack)){
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showLocationAndJspPath.jsp", para);
		}
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showCallStackTrace.jsp", para);
	}
	
	public ModelAndView showTraceNodeInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception {

		// The call-stack tree's item links name this method and carry className, methodName and
		// cost in their query.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showTraceNodeInfo.jsp", para);
	}

	public ModelAndView showWingLocation(HttpServletRequest request, HttpServletResponse response,DataObject para)
		throws Exception {
	
			String callStack =para.getString("callstack", "");
			// Both branches forward to the same page, so the callstack value does not change the
			// result.
			if(callStack == null || "".equals(callStack)){
				return forward(GlobalNames.DEFAULT_BIZ, "/muif/jsp/debugModeLocation/showLocationPath.jsp", para);
			}
			return forward(GlobalNames.DEFAULT_BIZ, "/muif/jsp/debugModeLocation/showLocationPath.jsp", para);
	}

}
