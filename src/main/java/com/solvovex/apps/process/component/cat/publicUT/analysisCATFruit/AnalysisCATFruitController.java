/*
 * Web entry points for this step's task page. Each handler builds an AnalysisCATFruitUTO and calls
 * one of its methods by name with the request's DataObject and the current user. It then either
 * puts workflag, reporttext and exetime into request attributes and forwards to a JSP, or writes
 * the answer straight to the response. refreshStatus and reAnalysisCATFruit return the same status
 * as JSON, the latter after running the step again.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;
import com.solvovex.muif.process.sewFrameConfig.PortableSewConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class AnalysisCATFruitController extends BizDispatchControler {
	public AnalysisCATFruitController() {
	}

	public ModelAndView fwAnalysisCATFruitUTC(HttpServletRequest request, HttpServletResponse esponse,
			DataObject in) throws Exception {
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisCATFruitUTC", in, getUser(request));
		String workflag = result.getString("workflag");
		request.setAttribute("workflag", workflag);
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("exetime", result.getString("exetime"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/cat/publicUT/analysisCATFruit/analysisCATFruitUTC.jsp");
	}

	/**
	 * Performs the same lookup as fwAnalysisCATFruitUTC; only the view differs. muifwing is tested
	 * before sewwing, so if both report being in use the muif page wins, and with neither set the
	 * call fails with an AppException instead of forwarding.
	 */
	public ModelAndView fwMAnalysisCATFruitUTC(HttpServletRequest request, HttpServletResponse esponse,
			DataObject in) throws Exception {
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisCATFruitUTC", in, getUser(request));
		String workflag = result.getString("workflag");
		request.setAttribute("workflag", workflag);
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("exetime", result.getString("exetime"));
		if (PortableSewConfig.isMuifWingInUse()) {
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mat/analysisCATFruit/analysisCATFruitUTC.jsp");
		} else if (PortableSewConfig.isSewWingInUse()) {
			return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/at/analysisCATFruitUTC.jsp");
		} else
			throw new AppException("正在使用的手机端流程框架未设置，请设置手机端流程框架的名称为【sewwing】或【muifwing】！");
	}

	/**
	 * Writes the bare string "true" or "false" from the UTO's candofalg key as the response body;
	 * returning null means no view is rendered.
	 */
	public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse esponse, DataObject in)
			throws Exception {
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", in, getUser(request));
		String candofalg = result.getString("candofalg");
		ActionUtil.writeMessageToResponse(esponse, candofalg);
		return null;
	}

	/**
	 * Polling variant of fwAnalysisCATFruitUTC that calls the same UTO method but returns
	 * workflag, exetime and reporttext as a JSON object; reporttext goes through
	 * ProcessTool.JsonEncode before it is put.
	 */
	public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse esponse, DataObject in)
			throws Exception {
		JSONObject jobj = new JSONObject();
		String workflag = "";
		String reportText = "";
		String exetime = "";
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);

		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisCATFruitUTC", in, getUser(request));
		workflag = result.getString("workflag");
		reportText = result.getString("reporttext");
		exetime = result.getString("exetime");
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);
		ProcessTool proUtil = new ProcessTool();
		jobj.put("reporttext", proUtil.JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(esponse, jobj.toString());
		return null;
	}

	/**
	 * 重新巡检返回结果
	 */
	public ModelAndView reAnalysisCATFruit(HttpServletRequest request, HttpServletResponse esponse, DataObject in)
			throws Exception {
		JSONObject jobj = new JSONObject();
		String workflag = "";
		String reportText = "";
		String exetime = "";
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);

		// Calls the UTO's reAnalysisCATFruit, which reruns AnalysisCATFruitATO for the tid before
		// reading the status, so the JSON shows the state after the new run.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "reAnalysisCATFruit", in, getUser(request));
		workflag = result.getString("workflag");
		reportText = result.getString("reporttext");
		exetime = result.getString("exetime");
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);
		ProcessTool proUtil = new ProcessTool();
		jobj.put("reporttext", proUtil.JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(esponse, jobj.toString());
		return null;
	}
}
