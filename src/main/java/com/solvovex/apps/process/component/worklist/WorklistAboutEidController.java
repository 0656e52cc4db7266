/*
 * Exposes WorklistAboutEidBPO over HTTP: each handler creates the BPO with newBPO and runs one of
 * its methods through doMethod under the request's user. The JSON handlers copy the returned code
 * and info strings into a new JSONObject, write it with ActionUtil and return null, so no view is
 * rendered. The two MultiWorklist handlers instead forward the worklist DataStore and the piid to
 * a selection page.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 找到当前操作员在指定eid环境中的待办，并将处理结果以JSON写回前端。
 */
public class WorklistAboutEidController extends BizDispatchControler {

	/**
	 * gettask_info is already a JSON string, so it is nested as a string value rather than as an
	 * object.
	 */
	public ModelAndView getWorklistAboutEidForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", para, getUser(request));
		String gettask_code = result.getString("gettask_code");
		String gettask_info = result.getString("gettask_info");
		JSONObject jobj = new JSONObject();
		jobj.put("gettask_code", gettask_code);
		jobj.put("gettask_info", gettask_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * For the case of several to-dos: the lookup uses para's eid, while piid is only set as a
	 * request attribute for the page.
	 */
	public ModelAndView fwBeaconMultiWorklist(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String piid = para.getString("piid");
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result1 = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEid", para, getUser(request));
		DataStore worklistDS = result1.getDataStore("worklistds");
		request.setAttribute("piid", piid);
		//转到待办选择页面。
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/worklist/beaconSelectWorklist.jsp", "worklistds", worklistDS);
	}

	/**
	 * Works like fwBeaconMultiWorklist but forwards to the RES selection page.
	 */
	public ModelAndView fwRESMultiWorklist(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String piid = para.getString("piid");
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result1 = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEid", para, getUser(request));
		DataStore worklistDS = result1.getDataStore("worklistds");
		request.setAttribute("piid", piid);
		//转到待办选择页面。
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/worklist/resSelectWorklist.jsp", "worklistds", worklistDS);
	}

	/**
	 * Passes goProcess's code and info through unchanged in a two-key JSON response.
	 */
	public ModelAndView goProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "goProcess", para, getUser(request));
		String goprocess_code = result.getString("goprocess_code");
		String goprocess_info = result.getString("goprocess_info");
		JSONObject jobj = new JSONObject();
		jobj.put("goprocess_code", goprocess_code);
		jobj.put("goprocess_info", goprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Passes goMProcess's code and info through in the same two-key JSON shape as goProcess.
	 */
	public ModelAndView goMProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "goMProcess", para, getUser(request));
		String goprocess_code = result.getString("goprocess_code");
		String goprocess_info = result.getString("goprocess_info");
		JSONObject jobj = new JSONObject();
		jobj.put("goprocess_code", goprocess_code);
		jobj.put("goprocess_info", goprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
}
