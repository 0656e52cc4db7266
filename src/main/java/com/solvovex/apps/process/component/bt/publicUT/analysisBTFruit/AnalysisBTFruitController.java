/*
 * Web entry points for the page that shows the outcome of a background-task step. Each handler
 * passes the request parameters, which carry tid, to a new AnalysisBTFruitUTO and relays the
 * chosen method's DataObject. The first handler renders a JSP with workflag, report text and
 * execution time as request attributes, while the other three write their answer straight to the
 * response and return null. reAnalysisBTFruit reruns the analysis before reading the status,
 * refreshStatus only rereads it, and canDoNext reports whether enough time has passed since the
 * last run.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class AnalysisBTFruitController extends BizDispatchControler {

	/**
	 * 查询任务的执行状态、报告和执行时间，并转向后台任务结果分析页面。
	 * @param request
	 * @param response
	 * @param para 包含 tid : 任务ID
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwAnalysisBTFruitUTC(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = this.newUTO(AnalysisBTFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"fwAnalysisBTFruitUTC", para, getUser(request));
		String workflag=result.getString("workflag");
		request.setAttribute("workflag", workflag);
		request.setAttribute("reporttext", result.getString("reportText"));
		request.setAttribute("exetime", result.getString("exetime"));
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/publicUT/analysisBTFruit/analysisBTFruitUTC.jsp");
	}

	public ModelAndView reAnalysisBTFruit(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Answers an asynchronous call with a JSON object holding workflag, exetime and the
		// encoded reporttext; returning null leaves the already-written response as the reply.
		JSONObject jobj  = new JSONObject();
		String workflag="";
		String reportText="";
		String exetime="";
		UTO iuto = this.newUTO(AnalysisBTFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"reAnalysisBTFruit", para, getUser(request));
		workflag=result.getString("workflag");
		reportText=result.getString("reporttext");
		exetime = result.getString("exetime");
		jobj.put("workflag",workflag);
		jobj.put("exetime",exetime);
		
		ProcessTool proUtil=new ProcessTool();
		jobj.put("reporttext",proUtil.JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	public ModelAndView refreshStatus(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		JSONObject jobj  = new JSONObject();
		String workflag="";
		String reportText="";
		String exetime = "";
		UTO iuto = this.newUTO(AnalysisBTFruitUTO.class);
		// Calls the same UTO method as the page load, so this only rereads the task's status and
		// does not run the analysis again.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"fwAnalysisBTFruitUTC", para, getUser(request));
		workflag=result.getString("workflag");
		reportText=result.getString("reporttext");
		exetime = result.getString("exetime");
		jobj.put("workflag",workflag);
		jobj.put("exetime",exetime);
		ProcessTool proUtil=new ProcessTool();
		jobj.put("reporttext",proUtil.JsonEncode(reportText));
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());

		return null;
	}
	public ModelAndView canDoNext(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = this.newUTO(AnalysisBTFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
				"canDoNext", para, getUser(request));
		// The value is the plain string true or false, written as-is rather than wrapped in JSON.
		String candofalg=result.getString("candofalg");
		ActionUtil.writeMessageToResponse(response, candofalg);

		return null;
	}
	

}
