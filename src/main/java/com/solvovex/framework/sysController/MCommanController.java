/*
 * Error-page handlers that pass the request parameters unchanged to one of three error JSPs
 * through forward under GlobalNames.DEFAULT_BIZ. The three pages are a mobile page, a MUI page and
 * a formal MUI page; only the formal one also writes the error to the log first.
 */
package com.solvovex.framework.sysController;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class MCommanController extends BizDispatchControler {
	
	private static Log log=LogFactory.getLog(MCommanController.class);
	
	public ModelAndView showExceptionInMobile(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "jsp/mobileJsp/errorInfo.jsp", para);
	}
	
	public ModelAndView showMUIException(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/errorJsp/errorInfo.jsp", para);
	}
	
	public ModelAndView showMUIFormalException(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Before forwarding, the submitted errorhtml value is written to the error log between a
		// begin marker line and an end marker line, so one report stays grouped even when it spans
		// many lines.
		log.error("appException-begin>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		log.error(para.getString("errorhtml"));
		log.error("appException-end>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/errorJsp/formalErrorInfo.jsp", para);
	}
}
