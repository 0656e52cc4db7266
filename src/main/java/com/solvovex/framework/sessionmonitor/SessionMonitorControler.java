/*
 * Dispatches the session monitor pages. openSessionMonitor forwards to the main JSP, and
 * entreSessionMonitorLeaf forwards to the leaf JSP after copying the sessionattrid parameter into
 * a request attribute.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SessionMonitorControler extends BizDispatchControler {

	public SessionMonitorControler() {
		super();
	}

	public ModelAndView entreSessionMonitorLeaf(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// The leaf page reads the chosen attribute name from the request, so this must be set
		// before forwarding; the value comes from the node URL built in SessionItemsEnumTree.
		request.setAttribute("sessionattrid", para.getString("sessionattrid"));
		return forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/sessionmonitor/sessionMonitorLeaf.jsp", para);
	}

	public ModelAndView openSessionMonitor(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/sessionmonitor/sessionMonitorMain.jsp", para);
	}
}
