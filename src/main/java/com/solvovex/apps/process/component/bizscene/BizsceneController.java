/*
 * Web entry points for the business-scene views. Each handler builds a BizsceneBPO, calls a named
 * method on it with the request parameters and the current user, and then either writes JSON
 * straight to the response or sets request attributes and forwards to a JSP.
 * ProcessConstants.BIZSCENEMODEL decides whether the BPMN method names or their DPMN variants are
 * called.
 */
package com.solvovex.apps.process.component.bizscene;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class BizsceneController extends BizDispatchControler {

	/**
	 * 获取业务对象流程信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getPIInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		// Only pdlabel is passed to the client, as a one-field JSON object. Returning null tells
		// the framework that the response has already been written.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPIInfo", para, this.getUser(request));

		JSONObject piobj = new JSONObject();
		piobj.put("pdlabel", result.getString("pdlabel"));

		ActionUtil.writeMessageToResponse(response, piobj.toString());
		return null;
	}

	/**
	 * 按业务场景模型获取流程信息并转到业务场景查看页面
	 */
	public ModelAndView fwBizSceneViewer(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = new DataObject();
		// The value must equal exactly "BPMN" (case-sensitive) to use getPIInfo; every other value
		// selects getPIInfoDPMN.
		if("BPMN".equals(ProcessConstants.BIZSCENEMODEL)){
			result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPIInfo", para, this.getUser(request));
		}else{
			result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPIInfoDPMN", para, this.getUser(request));
		}
		
		// Both BPO variants are expected to fill these four keys, because the viewer JSP reads
		// them as request attributes.
		request.setAttribute("piid", result.getString("piid"));
		request.setAttribute("pdaid", result.getString("pdaid"));
		request.setAttribute("pdlabel", result.getString("pdlabel"));
		request.setAttribute("pdid_in_act", result.getString("pdid_in_act"));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bizscene/bizsceneViewer.jsp");
	}

	/**
	 * 获得UTHandle信息
	 */
	public ModelAndView getUTHandleInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = new DataObject();
		// Same model switch as the viewer: "BPMN" calls getUTHandleInfo, anything else calls
		// getUTHandleInfoDPMN. The whole result goes out as JSON.
		if("BPMN".equals(ProcessConstants.BIZSCENEMODEL)){
			result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getUTHandleInfo", para, this.getUser(request));
		}else{
			result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getUTHandleInfoDPMN", para, this.getUser(request));
		}
		
		ActionUtil.writeMessageToResponse(response, result.toJSON());

		return null;
	}
	
	public ModelAndView fwViewUTHandleScene(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {

		// No BPO call is made here; the tid is handed on so the forwarded page can ask for its
		// data itself.
		request.setAttribute("tid", para.getString("tid"));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bizscene/utHandleScene.jsp");
	}
	
	/**
	 * 获取开始事件的流程实例信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getStartEventPIInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		// The full BPO result is serialised to JSON and written directly, with no view.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getStartEventPIInfo", para, this.getUser(request));

		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
	
	public ModelAndView getCatInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCatInfo", para, this.getUser(request));

		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}

}
