/*
 * Spring MVC handlers for the process viewer's debug panels. Each handler except
 * fwdProcessInforTree delegates to ViewerDebugBPO through doMethod, passing the default business
 * name and the request's user. getStartEventInfo and getUTInfo write the menu object as JSON
 * straight to the response, and getTpidByElementId writes the bare tpid string.
 * fwdProcessInforTree and getTaskTranscationInfo forward to JSP pages instead.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ViewerDebugController extends BizDispatchControler{
	
	public ModelAndView getStartEventInfo(HttpServletRequest request,    		
			HttpServletResponse response,
			DataObject para) throws Exception {
				
		BPO ibpo = newBPO(ViewerDebugBPO.class);			
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getStartEventInfo", para, getUser(request));
		// Returning null after writing the JSON means no view is rendered; the written text is the
		// whole reply.
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
	
	public ModelAndView fwdProcessInforTree(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		
		String piid=para.getString("piid");
		String menu_type=para.getString("menu_type");
		
		// piid and menu_type are copied into request attributes for the forwarded page; no BPO
		// call is made by this handler.
		request.setAttribute("piid", piid);
		request.setAttribute("menu_type", menu_type);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewerDebug/pagePiTree.jsp");
	}
	
	public ModelAndView getUTInfo(HttpServletRequest request,    		
			HttpServletResponse response,
			DataObject para) throws Exception {

		BPO ibpo = newBPO(ViewerDebugBPO.class);			
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getUTInfo", para, getUser(request));
		
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
	
	public ModelAndView getTpidByElementId(HttpServletRequest request,    		
			HttpServletResponse response,
			DataObject para) throws Exception {

		BPO ibpo = newBPO(ViewerDebugBPO.class);		
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTpidByElementId", para, getUser(request));
		String tpid = result.getString("tpid");
		// Only the tpid is written, as plain text rather than JSON.
		ActionUtil.writeMessageToResponse(response, tpid);
		return null;
	}
	
	public ModelAndView getTaskTranscationInfo(HttpServletRequest request,    		
			HttpServletResponse response,
			DataObject para) throws Exception {
		
		BPO ibpo = newBPO(ViewerDebugBPO.class);			
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskTranscationInfo", para, getUser(request));
		// Here the BPO result, holding tids, goes to the page with the forward instead of into the
		// response body.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewerDebug/pageTaskTranscationInfo.jsp", result);
	}
	
	
	
}
