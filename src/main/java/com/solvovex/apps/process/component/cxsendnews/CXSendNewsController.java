/*
 * Web entry points for the message page. Each handler builds a CXSendNewsBPO and runs one of its
 * methods by name through doMethod, passing the request's user.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class CXSendNewsController extends BizDispatchControler{

	public final ModelAndView fwCXSendNewsErrorUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO ibpo = newBPO(CXSendNewsBPO.class);
		// The DataObject from getNewsInfo, holding "newsds", becomes the model of the error JSP.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getNewsInfo", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "jsp/workflow/component/cxsendnews/cxSendNewsErrorUTC.jsp", result);
	}
	
	public final ModelAndView reSendNews(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO ibpo = newBPO(CXSendNewsBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "reSendNews", para, getUser(request));
		// Whatever the BPO returns is discarded, and no view is returned.
		return null;
	}
	
}
